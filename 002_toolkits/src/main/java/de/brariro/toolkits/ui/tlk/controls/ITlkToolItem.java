/*
 * Action item type used as a tool bar's item, adding no members.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkToolItem extends ITlkActionItem {

}
