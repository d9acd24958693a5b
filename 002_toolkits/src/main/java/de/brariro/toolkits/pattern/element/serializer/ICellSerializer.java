package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;

import java.util.List;

/**
 * The interface ICellSerializer.
 * 
 * Defines the base settings for cell reading and writing. Id, configuration name and URI come from
 * the descriptor the serializer was created from.
 * 
 */
public interface ICellSerializer extends IRegistryDescriptor.DescriptedObject {
	/**
	 * Each key's value equals its own name, so changing a value changes the key that anyone
	 * storing or looking it up must use.
	 */
	String WRITER="WRITER";
	String SERIALIZER="SERIALIZER";
	String CONFIGURATION="CONFIGURATION";

	/** Content is applicable. */
	int APPLICABLE=1;
	
	/** It may be applicable. */
	int MAY_APPLICABLE=0;
	
	/** Content is not applicable. */
	int NOT_APPLICABLE=-1;

	/**
	 * Combines two applicable states: the later state b decides unless it is undecided
	 * ({@link #MAY_APPLICABLE}), then a stays. E.g. (-1, 1) gives 1, (1, -1) gives -1, (1, 0) gives 1.
	 * 
	 * @param a the state so far
	 * @param b the later state
	 * @return the combined state
	 */
	public static int APPLICABLE(int a, int b) {
		return b != MAY_APPLICABLE ? b : a;
	}

	/**
	 * Checks if a content is applicable for this serializer.
	 * 
	 * @param name the name or path of the content
	 * @param type the content or format type
	 * @param cellType the cell type
	 * @return {@link #APPLICABLE}, {@link #MAY_APPLICABLE} or {@link #NOT_APPLICABLE}
	 */
	public int isApplicable(String name, String type, String cellType);

	/**
	 * A reader produces a cover from its input stream.
	 */
	public interface ICellReader extends ICellSerializer, ICellProducer {

		/**
		 * Checks if a content is applicable, looking at its first bytes through the request.
		 * 
		 * @param name the name or path of the content
		 * @param type the content or format type
		 * @param cellType the cell type
		 * @param request gives the head of the input without consuming it
		 * @return {@link #APPLICABLE}, {@link #MAY_APPLICABLE}, {@link #NOT_APPLICABLE}
		 */
		public int isApplicable(String name, String type, String cellType, IInputRequest request);
	}

	/**
	 * A writer writes the cells of a cover to its output stream.
	 */
	public interface ICellWriter extends ICellSerializer {

		/**
		 * Writes the root cell of the cover.
		 * 
		 * @param progress the progress, may be null
		 * @param cover the cover to write
		 * @param flags the flags
		 */
		public void write(IProgress progress, ICover cover, int flags);

		/**
		 * Writes the cell with its children.
		 * 
		 * @param progress the progress, may be null
		 * @param cover the cover
		 * @param cell the cell to write
		 * @param flags the flags
		 */
		public void write(IProgress progress, ICover cover, ICell cell, int flags);

		/**
		 * Writes the cell with the given children.
		 * 
		 * @param progress the progress, may be null
		 * @param cover the cover
		 * @param cell the cell to write
		 * @param children the children to write below the cell
		 * @param flags the flags
		 */
		public void write(IProgress progress, ICover cover, ICell cell, List<ICell> children, int flags);
	}

	/**
	 * Describes the source of the input; see the top-level
	 * {@link de.brariro.toolkits.pattern.element.serializer.IInputRequest}.
	 */
	public interface IInputRequest extends de.brariro.toolkits.pattern.element.serializer.IInputRequest {
	}

	/**
	 * A message a serializer or producer adds to its cells; status and description as in a
	 * validation result.
	 */
	public interface Message extends IValidationResult {
	}
}
