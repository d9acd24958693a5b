package de.brariro.toolkits.pattern.element.disclosure;

import de.brariro.toolkits.pattern.classifier.IClassification;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.List;

/**
 *
 * Contract for disclosing and representing the contents of cells and elements. A disclosure
 * is applicable only for a set of cell types. Disclosing the content means to represent the
 * content in one of the supported formats, or <code>null</code> if not possible.
 */
public interface IDisclosure extends IRegistryObject {

  /**
   * The formats are bit flags combined by OR. FORMAT_DEFAULT has no bit set, so a bit test in
   * supports never matches it.
   */
  int FORMAT_DEFAULT = 0;

  /** Format string */
  int FORMAT_STRING = 0x00001;

  /** Format text */
  int FORMAT_TEXT = 0x00002;

  /** Format text parts */
  int FORMAT_TEXT_PARTS = 0x00004;

  /** Format integer */
  int FORMAT_INTEGER = 0x00008;

  /** Format double */
  int FORMAT_DOUBLE = 0x00010;

  /** Format date */
  int FORMAT_DATE = 0x00020;

  /** Format image */
  int FORMAT_IMAGE = 0x00040;

  /** Format exploit */
  int FORMAT_EXPLOIT = 0x00080;

  /** Format boolean */
  int FORMAT_BOOLEAN = 0x00100;

  /**
   * Cell type which is supported by this disclosure
   * 
   * @return Supported cell types
   */
  String[] getCellTypes();

  /**
   * Get the label.
   * 
   * @return The label
   */
  String getLabel();

  /**
   * Get the short label.
   * 
   * @return The short label
   */
  String getShortLabel();

  /**
   * Get the description.
   * 
   * @return The description
   */
  String getDescription();

  /**
   * Gets the supported formats. Each supported format is added to by binary or.
   * 
   * @return The supported formats
   */
  int getFormats();

  /**
   * Gets the unit of disclosed value
   * 
   * @return The unit
   */
  String getUnit();

  /**
   * Indicates whether the requested formats are supported.
   * 
   * @param type The formats which are requested
   * @param source The source
   * @return <code>true</code> if type and source is supported
   */
  boolean supports(Object type, Object source);

  /**
   * Disclose the content of a element.
   *  
   * @param element The element to disclose
   * @param ofType The format
   * @param source The source of issue
   * @param monitor The context
   * @return The disclosed content, or <code>null</code> if no content disclosed
   */
  Object disclose(IElement element, int ofType, Object source, IContext monitor);

  /**
   * Disclose the content of a cell.
   *  
   * @param cell The cell to disclose
   * @param ofType The format
   * @param source The source of issue
   * @param monitor The context
   * @return The disclosed content, or <code>null</code> if no content disclosed
   */
  Object disclose(ICell cell, int ofType, Object source, IContext monitor);

  /**
   * Performs a comparison between two elements. Returns a negative integer, zero, or a positive integer
   * as the first element is less than, equal to, or greater than the second element.
   * 
   * @param element1 First element
   * @param element2 Second element
   * @return The comparison result
   */
  int compare(IElement element1, IElement element2, int ofType, IContext context);


  /**
   * Multi default classification
   * 
   * @param sources The sources
   * @param source The source
   * @param monitor The context
   * @return The classifications
   */
  List<IClassification> classifyDefault(List<ICell> sources, Object source, IContext monitor);
}
