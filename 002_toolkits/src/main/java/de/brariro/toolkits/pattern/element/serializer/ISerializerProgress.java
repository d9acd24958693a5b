/*
 * Adds to a progress a method that picks one descriptor from the list of applicable readers.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.List;

public interface ISerializerProgress extends IProgress {
	SerializerDescriptor selectReader(List<SerializerDescriptor> applicableForReaders);
}
