package de.brariro.toolkits.pattern.general;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.DescriptionCell;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.utils.text.HtmlText;

/**
 * The Interface ITooltipProvider.
 * Provides a HTML based tool tip message.
 * Provides some use cases based on existing interfaces ({@link ITooltipProvider.InformationDefault}, {@link ITooltipProvider.CellDefault}). 
 * Provides helper functions to create informations messages ({@link ITooltipProvider#providerTooltipMessage(String, IInformation)}.
 *
 */
public interface ITooltipProvider {
	
	/**
	 * Provider tooltip message for the entity, with the given additional lines.
	 * Amount of the following content can be different, based on the implementation, but always contains additional information by the entity itself.
	 * 
	 *  <ul>
	 *  <li> Label
	 *  <li> Type
	 *  <li> Tags
	 *  <li> Description
	 *  <li> Location
	 *  <li> ...
	 *  <li> Type Help URL
	 *  <li> Help URL
	 *  </ul> 
	 *
	 * @return the string
	 */
	public String providerTooltipMessage(String...args);

       
	/**
	 * Provider tooltip message.
	 * Creates a HTML content, based on all given information objects.
	 * Create a message content like:
	 * 
	 * <ul>
	 *  <li> Label
	 *  <li> Description
	 *  <li> Help URL
	 *  </ul> 
	 *
	 * @param label the label
	 * @param item the item
	 * @return the provider tooltip string only
	 */
	public static String providerTooltipMessage(String label,IInformation item){
		// The item must be non-null. Output is the label and description joined by line breaks,
		// then the help anchor after a horizontal rule.
		String text =  HtmlText.combineTextBR(null,  HtmlText.defText(label,item.getLabel()));
		text =  HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Description,item.getDescription()));
		text =  HtmlText.combineTextHR(text,  HtmlText.helpAnchorText(item.getLabel(),item.getHelpURL()));
		return text;
	}
	
	/**
	 * Defines the provider tool tip string, based on the same data contained in this data item.
	 *
	 */
	public  interface InformationDefault extends ITooltipProvider,IInformation{

		/* (non-Javadoc)
		 * @see de.brariro.toolkits.pattern.general.ITooltipProvider#providerTooltipMessage()
		 */
		default String providerTooltipMessage(String...args){
			// The args are ignored here; only the item's own label, tags, description and help URL
			// appear.
			String text = HtmlText.combineTextBR(null, HtmlText.defText(I18n.General_Label,getLabel()));
			
			// The tags line draws on ITagged only when this object implements it; otherwise null
			// is passed.
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Tags,(this instanceof ITagged) ? ((ITagged)this).getTags():null));
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Description,getDescription()));
			text = HtmlText.combineTextHR(text,  HtmlText.helpAnchorText(getLabel(),getHelpURL()));

			return text;
		}	
	}			

	/**
	 * Defines the provider tool tip string, based on the same data contained in this cell.
	 * Provider tooltip message generates:
	 * 
	 *  <ul>
	 *  <li> Name
	 *  <li> Type
	 *  <li> Tags
	 *  <li> Description
	 *  <li> Location
	 *  <li> ...
	 *  <li> Type Help URL
	 *  <li> Help URL
	 *  </ul> 
	 */
	public  interface CellDefault extends ITooltipProvider,ICell{		
		/**
		 * Provider tooltip message.
		 *
		 * @return the string
		 */
		default String providerTooltipMessage(String...args){
			String text = HtmlText.combineTextBR(null, HtmlText.defText(I18n.General_Name, getName()));
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Type,getTypeLabel()));
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Tags,(this instanceof ITagged) ? ((ITagged)this).getTags():null));
			// An empty description falls back to the type description, except for DescriptionCell,
			// which always shows its own.
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Description,(!(this instanceof DescriptionCell) && Utils.isEmpty(getDescription())) ? getTypeDescription():getDescription()));
			text = HtmlText.combineTextBR(text,  HtmlText.defText(I18n.General_Location,getCellUri()));
			// Each extra arg becomes its own line after the location and before the help section.
			for (String string : args) {
				text = HtmlText.combineTextBR(text,  string);
			}
			// The type help anchor comes first, then this cell's own help anchor, both below the
			// rule.
			text = HtmlText.combineTextHR(text,  HtmlText.combineTextBR(HtmlText.helpAnchorText(getTypeLabel(),getTypeHelpURL()),HtmlText.helpAnchorText(getLabel(),getHelpURL())));
			return text;
		}
		
	}
	
	
}
