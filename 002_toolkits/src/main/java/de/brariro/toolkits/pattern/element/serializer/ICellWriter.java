package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;

import java.util.List;

/**
 * A writer is responsible to write the cells to some content.
 * 
 */
public interface ICellWriter extends ICellSerializer {
	
	/**
	 * Checks if a content is applicable for this writer.
	 * 
	 * @param name the name of the content
	 * @param type the content type (used if the extension is unknown)
	 * @param cellType the cell type (used if the content type is unknown)
	 * @return the state, see {@link ICellWriter#APPLICABLE} {@link ICellWriter#MAY_APPLICABLE}
	 */
	public int isApplicable(String name, String type, String cellType);
	
	/**
	 * Returns the format extension.
	 * 
	 * @param name the name of the content
	 * @param type the content type (used if the extension is unknown)
	 * @param cellType the cell type (used if the content type is unknown)
	 * @return the format extension
	 */
	public String getFormatExtension(String name, String type, String cellType);
	
	/**
	 * Returns the format description.
	 * 
	 * @param name the name of the content
	 * @param type the content type (used if the extension is unknown)
	 * @param cellType the cell type (used if the content type is unknown)
	 * @return the format description
	 */
	public String getFormatDescription(String name, String type, String cellType);
	
	/**
	 * Writes the cells of the cover.
	 * 
	 * @param cover the cover to write
	 * @param flags the flags
	 */
	public void write(ICover cover, int flags);
	
	/**
	 * Write the cells of the cover and marks the cell.
	 * 
	 * @param cover the cover to write
	 * @param markCell the cell to mark
	 * @param flags the flags
	 */
	public void write(ICover cover, ICell markCell, int flags);
	
	/**
	 * Write the cells of the cover and marks the cells.
	 * 
	 * @param cover the cover to write
	 * @param markCell the cell to mark
	 * @param other are other cells marked
	 * @param flags the flags
	 */
	public void write(ICover cover,ICell markCell, List<ICell> other, int flags);
}
