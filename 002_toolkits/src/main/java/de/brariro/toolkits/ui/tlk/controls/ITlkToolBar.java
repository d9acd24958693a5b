/*
 * Tool bar holding tool items that can also create objects of a requested class.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkToolBar extends ITlkItemControl<ITlkToolItem> {
	
	<T> T create( Class<T> clazz, int style);

}
