/*
 * General item contract: per-column text, an image and the owning control. Nested roles cover
 * selectable items, item containers and child items that find their own index.
 */
package de.brariro.toolkits.ui.tlk.controls;

import java.util.List;

/**
 * This is the general item interface.
 * 
 */
public interface ITlkItem extends ITlkObject {
	
	public static final int TEXT_MAX = 16;

	public static final String Text 	 = "Text";
	public static final String Image 	 = "Image";
	public static final String Check 	 = "Check";
	public static final String MakeVisible = "MakeVisible";
	
	public ITlkControl getControl();
	
	/**
	 * The single-column text accessors delegate to column 0.
	 */
	public default boolean setText(String text) {
		return setText(0, text);
	}
	
	public default String getText() {
		return getText(0);
	}
	
	public boolean setText(int column, String text);
	
	public String getText(int column);
	
	public boolean setImage(Object image);
	
	public Object getImage();

	public interface SelectableItem {
		
		public boolean isSelected();
		
		/**
		 * Check defaults to 0, and setCheck is ignored unless overridden.
		 */
		public default int getCheck() {return 0;}

		public default void setCheck(int check) {}
		
	}

	public interface ItemParent<I extends ITlkItem> {

		public default boolean isEmpty() {
			return getItemCount() == 0;	
		}
		
		public static final String Clear = "Clear";
		public static final String MoveItem = "MoveItem";
		
		public int getItemCount();
		public int indexOf(I item);

		public List<? extends  I> getItems();
		public I getItem(int index);

		public void clear();
		
		/**
		 * The default moveItem leaves the order unchanged.
		 */
		public default void moveItem(I item, int toIndex) {}
		
		public default boolean supportsMove() {return true;}
	}	

	public interface ChildItem<I extends ITlkItem> extends ITlkItem{

		I getParentItem();
		
		/**
		 * Uses the parent item's indexOf when the parent is an ItemParent, then the control's, and
		 * returns -1 when neither holds items.
		 */
		public default int index() {
			ITlkItem parentItem = getParentItem();
			if (parentItem instanceof ItemParent) return ((ItemParent) parentItem).indexOf(this);
			ITlkControl control = getControl();
			return control instanceof ItemParent ? ((ItemParent) control).indexOf(this) : -1;
		}
	}

	
}
