/*
 * Dialog for picking one grouped information. A group table sits above an information table, with
 * a help button and a description label below them. Selecting a group stores the group object and
 * refreshes the information table, which then lists only that group's entries. Selecting an entry
 * stores its id string, calls the selectionChanged hook and, through the external update, passes
 * the id to the help button and description label. getSelected turns the stored id back into an
 * information through informations.get.
 */
package de.brariro.toolkits.ui.dialog;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TableController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkButton;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkTable;

import java.util.List;

public class InformationSelectorDialog extends ControlProviderDialog {

   public InformationSelectorDialog(ITlkPartContainer parent, ITlkControlProvider controlProvider, int defaultStyle) {
      super(parent, controlProvider, defaultStyle);
   }

   public InformationSelectorDialog() {
   }

   /**
    * Returns null when the dialog was built with any other control provider.
    */
   public IGroupedInformation getSelected() {
      return provider instanceof InformationSelectorControls ? ((InformationSelectorControls) provider).getSelected() : null;

   }

   public static InformationSelectorControls getControls(String label, IGroupedInformations<? extends IGroupedInformation, IInformationGroup> informations,
         Object initialSelection) {
      // Uses the default heights of 30 for the group table and 10 for the information table.
      return new InformationSelectorControls(label, informations, initialSelection, 30, 10);
   }

   public static InformationSelectorControls getControls(String label, IGroupedInformations<? extends IGroupedInformation, IInformationGroup> informations,
         Object initialSelection, int groupsHeight, int infoHeight) {
      return new InformationSelectorControls(label, informations, initialSelection, groupsHeight, infoHeight);
   }

   /**
    * Builds and wires the four controllers in fillThis. Their value types differ: the group
    * controller holds an IInformationGroup and the information controller holds an id string.
    */
   public static class InformationSelectorControls extends AbstractControlProvider {

      /*-----------------------------------------------------
      * MEMBERS
      *-----------------------------------------------------*/

      String type;
      /**
       * Groups and entries are read from this on every table query, so the lists shown follow its
       * current contents.
       */
      IGroupedInformations<? extends IGroupedInformation, IInformationGroup> informations;
      /**
       * Initial selection, which may be an IGroupedInformation, null or another object; only the
       * first two lead to a preset selection in fillThis.
       */
      Object source;
      /**
       * Receives groupsHeight and is passed into the layout data of both tables.
       */
      int width;
      int height;

      /*-----------------------------------------------------
      * APPLICATION
      *-----------------------------------------------------*/

      InformationSelectorControls(String label, IGroupedInformations<? extends IGroupedInformation, IInformationGroup> informations, Object initialSelection,
            int groupsHeight, int infoHeight) {
         this.type = label;
         this.informations = informations;
         this.source = initialSelection;
         this.width = groupsHeight;
         this.height = infoHeight;
      }

      public IGroupedInformation getSelected() {
         // Valid only after fillThis has created the information controller.
         return informations.get(informationController.getValueAsString());
      }

      @Override
      public boolean fillThis() {
         try {

            // One row per group, in getAllGroups order. The default group is shown with the
            // generic default label and no icon.
            groupController = tlk().addTable(container(), new TableController(editor(), "group") {

               public int getRowCount() {
                  return informations != null ? informations.getAllGroups().size() : 0;
               }

               public Object getDataValue(int rowIdx, int colIdx, String idx) {
                  if(informations != null) {
                     List<IInformationGroup> groups = informations.getAllGroups();
                     if(groups != null && rowIdx >= 0 && rowIdx < groups.size()) {
                        IInformationGroup group = groups.get(rowIdx);
                        return group == IGroupedInformations.DEFAULT_GROUP ? I18n.General_Default : group.getLabel();
                     }
                  }
                  return "";
               }

               @Override
               protected String getIconId(int rowIdx, String[] idx) {
                  if(informations != null) {
                     List<IInformationGroup> groups = informations.getAllGroups();
                     if(groups != null && rowIdx >= 0 && rowIdx < groups.size()) {
                        IInformationGroup group = groups.get(rowIdx);
                        return group == IGroupedInformations.DEFAULT_GROUP ? null : group.getIconId();
                     }
                  }
                  return null;
               }

               @Override
               protected void onSelectionChanged() {
                  super.onSelectionChanged();
                  if(informations != null) {
                     List<IInformationGroup> groups = informations.getAllGroups();
                     int rowIdx = getSelectedTopRow();
                     if(groups != null && rowIdx >= 0 && rowIdx < groups.size()) {
                        IInformationGroup group = groups.get(rowIdx);
                        // Stores the group object itself, then refreshes the information table so
                        // it lists the new group's entries.
                        setValue(group);
                        informationController.updateControl(true);
                     }
                  }
               }

               // Marks the row of the current group, or clears the selection when there is no
               // group value.
               public void doUpdateControl(final IElementEvent event) {
                  access((ITlkTable t) -> {
                     super.doUpdateControl(event);
                     if(informations != null && value != null)
                        t.selectRow(informations.getAllGroups().indexOf(value), false);
                     else
                        t.clearSelection();
                  });
               }
            }, tlk().ld(1, 524288, width, 4, height), 1048640, null, null, new String[] { "Group" });

            informationController = tlk().addTable(container(),
                  new TableController(editor(), source instanceof IGroupedInformation ? "source" : source) {

                     // Counts the entries of the selected group; the count is 0 while no group is
                     // selected.
                     public int getRowCount() {
                        List<? extends IGroupedInformation> list = null;
                        if(informations != null && groupController.getValue() instanceof IInformationGroup) {
                           list = informations.getAllWithGroup((IInformationGroup) groupController.getValue());
                           if(list != null)
                              return list.size();
                        }
                        return 0;
                     }

                     @Override
                     public Object getDataValue(int rowIdx, int colIdx, String idx) {
                        List<? extends IGroupedInformation> list = null;
                        if(informations != null && groupController.getValue() instanceof IInformationGroup) {
                           if((list = informations.getAllWithGroup((IInformationGroup) groupController.getValue())) != null && rowIdx >= 0
                                 && rowIdx < list.size()) {
                              IGroupedInformation configuration = list.get(rowIdx);
                              if(configuration != null)
                                 return configuration.getLabel();

                           }
                        }
                        return "";
                     }

                     protected String getDataDescription(int colIdx, String idx, int rowIdx) {
                        List<? extends IGroupedInformation> list = null;
                        if(informations != null && groupController.getValue() instanceof IInformationGroup) {
                           if((list = informations.getAllWithGroup((IInformationGroup) groupController.getValue())) != null && rowIdx >= 0
                                 && rowIdx < list.size()) {
                              IGroupedInformation configuration = list.get(rowIdx);
                              if(configuration != null)
                                 return configuration.getDescription();

                           }
                        }
                        return "";
                     }

                     // Row header tooltips reuse the entry's description.
                     protected String getRowHeaderTooltip(int row, int col) {
                        return getDataDescription(col, null, row);
                     }

                     protected String getIconId(int rowIdx) {
                        List<? extends IGroupedInformation> list = null;
                        if(informations != null && groupController.getValue() instanceof IInformationGroup) {
                           if((list = informations.getAllWithGroup((IInformationGroup) groupController.getValue())) != null && rowIdx >= 0
                                 && rowIdx < list.size()) {
                              IGroupedInformation configuration = list.get(rowIdx);
                              if(configuration != null)
                                 return configuration.getIconId();

                           }
                        }
                        return null;
                     }

                     @Override
                     protected void onSelectionChanged() {
                        super.onSelectionChanged();
                        if(informations != null && groupController.getValue() instanceof IInformationGroup) {
                           List<? extends IGroupedInformation> list = informations.getAllWithGroup((IInformationGroup) groupController.getValue());
                           int rowIdx = getSelectedTopRow();
                           if(list != null && rowIdx >= 0 && rowIdx < list.size()) {
                              IGroupedInformation configuration = list.get(rowIdx);
                              // Stores the entry's id rather than the object, then calls the
                              // overridable selectionChanged hook.
                              setValue(configuration.getId(), false);
                              InformationSelectorControls.this.selectionChanged();
                           }
                        }
                     }

                     public void doUpdateControl(final IElementEvent event) {
                        access((ITlkTable t) -> {
                           super.doUpdateControl(event);
                           // Only a string id or null is matched against the current group's list;
                           // for example, an id belonging to another group gives indexOf -1.
                           if(informations != null && groupController.getValue() instanceof IInformationGroup && (value instanceof String || value == null)) {
                              List<? extends IGroupedInformation> list = informations.getAllWithGroup((IInformationGroup) groupController.getValue());
                              if(list != null)
                                 t.selectRow(list.indexOf(informations.get((String) value)), false);
                              else
                                 t.clearSelection();
                           } else
                              t.clearSelection();
                        });
                     }

                     @Override
                     protected void doUpdatePre(IElementEvent event) {
                        super.doUpdatePre(event);
                        // When no group has been chosen yet, the first group of the current entry
                        // is selected, so that entry becomes visible in the table.
                        if(groupController.getValue() == null) {
                           IGroupedInformation info = informations.get((String) value);
                           if(info != null) {
                              List<IInformationGroup> groups = info.getGroups();
                              if(!groups.isEmpty())
                                 groupController.setValue(groups.get(0));
                           }
                        }

                     }

                     @Override
                     protected void doUpdateExternal(IElementEvent event) {
                        super.doUpdateExternal(event);
                        // Keeps the description label and help button in step with the selected id
                        // on every external update.
                        descriptionController.setValue(value, true, false, false, true);
                        helpController.setValue(value, true, false, false, true);
                     }

                  }, tlk().ld(1, 524288, width, 4, height), 1048640, null, null,
                  new String[] { type != null ? type : "" });

            ITlkComposite bottom = tlk().addComposite(container(), null, 1, tlk().ld(2, 4, 0, 4, height), 0, null, null);

            // helpUrl is recomputed on each control update, and execute opens the help browser
            // only when the current entry has one.
            helpController = tlk().addButton(bottom, new ButtonController(editor(), null) {
               String helpUrl = null;

               public void execute(String commandString, Object data) {
                  if(helpUrl != null) {
                     Ide.openHelpBrowser(helpUrl);
                  }
                  super.execute(commandString, data);
               }

               public void doUpdateControl(final IElementEvent event) {
                  access((ITlkButton b) -> {
                     IInformation info = null;
                     if(value instanceof IInformation)
                        info = (IInformation) value;
                     // A string id is resolved only when informations contains it; unknown ids
                     // leave info null.
                     if(value instanceof String)
                        info = value != null && informations.containsId((String) value) ? informations.get((String) value) : null;
                     helpUrl = info != null ? info.getHelpURL() : null;
                     // The button shows the entry's label, cut to 20 characters, and falls back to
                     // "Help" when there is no entry.
                     if(info instanceof IInformation)
                        b.setLabel(Utils.limit(info.getLabel(), 20));
                     else
                        b.setLabel("Help");
                     // The button is enabled only when the entry has a help URL.
                     enabled = helpUrl != null;
                  });
                  super.doUpdateControl(event);
               }

            }, tlk().ld(1, 4, 0), 0, new String[] { "help", "de.brariro.impulse.images.commands.help" });

            descriptionController = tlk().addLabel(bottom, new LabelController(editor(), "description") {

               @Override
               public boolean needsUpdate(IElementEvent event) {
                  // Always updates, whatever the event, so the label follows every change pushed
                  // by the information table.
                  return true;
               }

               // Accepts either an information object or an id and returns its description; an
               // unknown id or any other value gives null.
               protected Object convert(Object value) {
                  if(value instanceof IInformation)
                     return ((IInformation) value).getDescription();
                  else if(value instanceof String)
                     return value != null && informations.get((String) value) != null ? informations.get((String) value).getDescription() : null;
                  return null;
               }

            }, tlk().ld(1, 4, 0, 524288, -1), 1056842, new String[] { null, null });

            // For a grouped information, the default group and the entry id are set first, and
            // then the group switches to the entry's first group if it has one. For example, an
            // entry in groups A and B opens with group A shown and the entry selected.
            if(source instanceof IGroupedInformation) {
               groupController.setValue(IGroupedInformations.DEFAULT_GROUP);
               informationController.setValue(((IGroupedInformation) source).getId());
               List<IInformationGroup> groups = ((IGroupedInformation) source).getGroups();
               if(!groups.isEmpty())
                  groupController.setValue(groups.get(0));
            } else if(source == null) {
               groupController.setValue(IGroupedInformations.DEFAULT_GROUP);
               if(!informations.getAll().isEmpty()) {
                  informationController.setValue(((IGroupedInformation) informations.getAll().toArray()[0]).getId());
               }
            }

         } catch(SecurityException e) {
         }

         // Reports success even when a SecurityException was caught during setup.
         return true;
      }

      /**
       * Empty hook called after each information selection; subclasses override it to react to the
       * choice.
       */
      protected void selectionChanged() {
      }

      /**
       * These fields are assigned in fillThis and stay null until it runs; the table callbacks
       * refer to each other through them.
       */
      IController groupController;
      IController informationController;
      IController helpController;
      IController descriptionController;
   }

}
