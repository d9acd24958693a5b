package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A registry like private container for serializer.
 */
public class SerializerDesciptors extends
		AbstractRegisteredDescriptors<ISerializerDescriptor, ICellSerializer> {

	/**
	 * Constructor.
	 */
	public SerializerDesciptors() {
		// Descriptors are read from the "de.brariro.toolkits.general.serializer" registry point.
		super("de.brariro.toolkits.general.serializer",
				SerializerDescriptor.class, true, true, "serializer");
	}

	/**
	 * Fill a grouped information container with the matching serializer
	 * descriptors.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public IGroupedInformations<? extends IGroupedInformation, IInformationGroup> select(
			IGroupedInformations<? extends IGroupedInformation, IInformationGroup> groupedInformations, boolean useDefault,
			boolean check, Object source, boolean asReader, boolean asWriter) {
		// A passed container is reused and must be a GroupedInformations, or the cast fails. It is
		// cleared first, so earlier entries never survive.
		GroupedInformations infos = groupedInformations != null ? (GroupedInformations) groupedInformations
				: new GroupedInformations<>();
		infos.clear();
		// The default entry goes in before any descriptor, so it is always first.
		if (useDefault)
			infos.add(new GroupedInformation(
					IGroupedInformations.DEFAULT_GROUP, null, "Default reader",
					null));
		for (ISerializerDescriptor descriptor : getAll()) {
			// Null descriptors are skipped. The enabled state is only tested when check is set,
			// and support only when a source is given. When both asReader and asWriter are set, a
			// descriptor must be both.
			if (descriptor == null || (check && !descriptor.isEnabled())
					|| (source != null && !descriptor.supports(source, null))
					|| (asReader && !descriptor.isReader())
					|| (asWriter && !descriptor.isWriter()))
				continue;
			infos.add(descriptor);
		}

		return infos;
	}

	@Override
	public ISerializerDescriptor get(String id) {
		// The fragment is stripped before lookup. In shadow mode, ids that are not valid element
		// names resolve to preference descriptors instead of registry entries.
		id = IElement.purgeFragment(id);
		if (preferences != null && shadowMode && !IElement.isValidName(id))
			return preferences.get(id,ISerializerDescriptor.Preference.class);
		return super.get(id);
	}

	/**
	 * Return a serializer instance according to a descriptor id.
	 * 
	 * @param id
	 *            The descriptor identifier, optionally with a fragment. If not
	 *            defined an applicable descriptor is used
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @param configuration
	 *            A dynamic configuration object. May be <b>null</b>
	 * @param input
	 *            The input stream used to load data
	 * @return The serializer instance
	 */
	public ICellSerializer.ICellReader newInstance(String id, String name,
			String formatType, String cellType, String[][] configuration,
			InputStream input) {
		// Only the purged id is used for lookup. The fragment still goes to the descriptor through
		// getFragment(id). An empty id picks the first applicable reader.
		String purged = IElement.purgeFragment(id);
		ISerializerDescriptor descriptor = Utils.isEmpty(purged) ? getApplicableReader(
				name, formatType, cellType, input) : get(purged);

		if (descriptor != null)
			return descriptor.newInstance(name, formatType, cellType,
					IElement.getFragment(id), configuration, input);

		// Returns null when no descriptor is found or applicable.
		return null;
	}

	/**
	 * Return a serializer instance according to a descriptor id.
	 * 
	 * @param id
	 *            The descriptor identifier, optionally with a fragment. If not
	 *            defined an applicable descriptor is used
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @param configuration
	 *            A dynamic configuration object. May be <b>null</b>
	 * @param output
	 *            The output stream used to store data
	 * @return The serializer instance
	 */
	public ICellSerializer.ICellWriter newInstance(String id, String name,
			String formatType, String cellType, String[][] configuration,
			OutputStream output) {
		String purged = IElement.purgeFragment(id);
		ISerializerDescriptor descriptor = Utils.isEmpty(purged) ? getApplicableWriter(
				name, formatType, cellType) : get(purged);
		if (descriptor != null)
			return descriptor.newInstance(name, formatType, cellType,
					IElement.getFragment(id), configuration, output);

		return null;
	}

	/**
	 * Get a list of applicable reader descriptors.
	 * 
	 * @param name
	 *            The optional name
	 * @param formatType
	 *            The optional format type
	 * @param cellType
	 *            The optional cell type
	 * @param input
	 *            The optional input stream
	 * @return The list
	 */
	public List<ISerializerDescriptor> getApplicableReaders(String name,
			String formatType, String cellType, InputStream input) {
		List<ISerializerDescriptor> readers = new ArrayList<ISerializerDescriptor>();
		// Unlike select, null descriptors are not skipped here.
		for (ISerializerDescriptor descriptor : getAll())
			if (descriptor.isEnabled() && descriptor.isReader()
					&& descriptor.isApplicable(name, formatType, cellType, input))
				readers.add(descriptor);
		return readers;
	}

	/**
	 * Return whether a suitable reader descriptor exists.
	 * 
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @param input
	 *            The input stream
	 * @return The boolean value
	 */
	public final boolean hasApplicableReader(String name, String formatType,
			String cellType, InputStream input) {
		return getApplicableReader(name, formatType, cellType, input) != null;
	}

	/**
	 * Return a suitable reader descriptor.
	 * 
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @param input
	 *            The input stream
	 * @return The descriptor
	 */
	public ISerializerDescriptor getApplicableReader(String name,
			String formatType, String cellType, InputStream input) {
		// The first match in getAll order wins, so that order decides the default reader.
		for (ISerializerDescriptor descriptor : getAll())
			if (descriptor.isEnabled() && descriptor.isReader()
					&& descriptor.isApplicable(name, formatType, cellType, input))
				return descriptor;
		return null;
	}

	/**
	 * Get a list of applicable writer descriptors.
	 * 
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @return The list
	 */
	public List<ISerializerDescriptor> getApplicableWriters(String name,
			String formatType, String cellType) {
		List<ISerializerDescriptor> writers = new ArrayList<ISerializerDescriptor>();
		for (ISerializerDescriptor descriptor : getAll())
			if (descriptor.isEnabled() && descriptor.isWriter()
					&& descriptor.isApplicable(name, formatType, cellType, null))
				writers.add(descriptor);
		return writers;
	}

	/**
	 * Return whether a suitable writer descriptor exists.
	 * 
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @return The boolean value
	 */
	public boolean hasApplicableWriter(String name, String formatType,
			String cellType) {
		return getApplicableWriter(name, formatType, cellType) != null;
	}

	/**
	 * Return a suitable writer descriptor.
	 * 
	 * @param name
	 *            The name
	 * @param formatType
	 *            The format type
	 * @param cellType
	 *            The cell type
	 * @return The descriptor
	 */
	public ISerializerDescriptor getApplicableWriter(String name,
			String formatType, String cellType) {
		for (ISerializerDescriptor descriptor : getAll())
			if (descriptor.isEnabled() && descriptor.isWriter()
					&& descriptor.isApplicable(name, formatType, cellType, null))
				return descriptor;
		return null;
	}

	/**
	 * Deserialize a string to a cell.
	 * 
	 * @param id
	 *            The serializer identifier. If not defined an applicable
	 *            descriptor is used
	 * @param toDeserialize
	 *            The string representation
	 * @return The cell instance
	 */
	public ICell stringToCell(String id, String toDeserialize) {
		id = IElement.purgeFragment(id);
		// Probing uses its own stream, so the reader below starts at the beginning of the text.
		// Bytes use the platform default charset.
		ISerializerDescriptor descriptor = Utils.isEmpty(id) ? getApplicableReader(
				null, null, null, new ByteArrayInputStream(toDeserialize.getBytes())) : get(id);
		if (descriptor != null) {
			// A null cover from run gives a null result, the same as having no descriptor.
			ICover cover = descriptor.newInstance(null, null, null, null, null,
					new ByteArrayInputStream(toDeserialize.getBytes())).run(null);
			if (cover != null)
				return cover.getCell();
		}
		return null;
	}

	/**
	 * Serialize a cell to a string.
	 * 
	 * @param id
	 *            The serializer identifier. If not defined an applicable
	 *            descriptor is used
	 * @param toSerialize
	 *            A cell instance to serialize
	 * @return The string representation
	 */
	public String cellToString(String id, ICell toSerialize) {
		id = IElement.purgeFragment(id);
		ISerializerDescriptor descriptor = Utils.isEmpty(id) ? getApplicableWriter(
				null, null, null) : get(id);
		if (descriptor != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ICellSerializer.ICellWriter writer = descriptor.newInstance(null, null, null, null,
					null, stream);

			ICover cover = new Cover();
			// The writer gets a clone inside a fresh Cover, not the caller's cell itself.
			cover.setCell(toSerialize.clone());
			writer.write(null, cover, 0);

			// Decoded with the platform default charset, so non-ASCII text round-trips only on
			// matching platforms.
			return new String(stream.toByteArray());
		}
		return null;
	}

}
