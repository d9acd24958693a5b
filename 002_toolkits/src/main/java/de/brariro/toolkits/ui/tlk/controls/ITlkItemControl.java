/*
 * Control that is also an item container for items of type I.
 */
package de.brariro.toolkits.ui.tlk.controls;

public interface ITlkItemControl<I extends ITlkItem>  extends ITlkItem.ItemParent<I>, ITlkControl{

}
