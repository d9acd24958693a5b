/*
 * Lets an element tree edit a Link value: the stored link selects its target in the tree, and
 * picking an element stores a new link to it, relative to rootElement when relative is set.
 * getComboLabels turns a Link or Link array into label and tooltip text.
 */
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.ui.part.ITlkPart;

public class ElementLinkTreeController extends ElementTreeController {


   private boolean relative ;

   public ElementLinkTreeController(ITlkPart part, Object id, boolean relative) {
      super(part, id) ;
      this.relative = relative ;
   }

   @Override
   public void doUpdateControl(IElementEvent event) {
      super.doUpdateControl(event) ;
      if (value instanceof Link) {
         Link link = (Link) value ;
         // Clearing first means a link that no longer resolves, or whose element is unbound,
         // leaves nothing selected.
         clearSelection() ;
         IElement element = relative ? link.resolveElement(rootElement) : link.resolveElement() ;
         if (element != null && element.isBound())
            select(element, false) ;
      }
   }

   @Override
   protected void onSelectionChanged() {
      super.onSelectionChanged() ;
      // Skips the write-back while updating, so the select in doUpdateControl does not store the
      // link again.
      if (updating)
         return ;
      IElement element = getSelectedElement() ;
      setValue(element.isBound() ? relative ? new Link(element, rootElement) : new Link(element) : null, true, false, false, false) ;
   }

   public String[] getComboLabels(Object value) {
      String lable = "", tooltip = "" ;
      if (value instanceof Link[]) {
         Link[] links = (Link[]) value ;
         if (links.length == 1)
            return getComboLabels(links[0]) ;
         // Three links give "3 elements" as both texts; an empty array leaves both empty.
         if (links.length > 1)
            lable = tooltip = String.valueOf(links.length) + " elements" ;
      } else if (value instanceof Link) {
         Link link = (Link) value ;
         lable = link.hasPath() ? link.getPath() : "" ;
         tooltip = link.hasPath() ? link.getPath() : "" ;
      }
      return new String[] { lable, tooltip } ;
   }
}
