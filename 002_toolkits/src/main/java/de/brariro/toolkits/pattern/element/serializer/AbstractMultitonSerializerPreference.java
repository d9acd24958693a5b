/*
 * Preference entry for one serializer kind that may exist several times, with a file-name pattern,
 * a format type and child configurations. isReader and isWriter classify the entry by whether its
 * configured class implements the reader or the writer interface. isApplicable combines three
 * things: the entry's own pattern, any enabled child configuration that matches, and finally the
 * verdict of a newly created reader on the stream. The nested Controls classes lay out the editor:
 * a text field for the pattern and a table of the configurations.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractNonSingletonPreference;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.io.InputStream;
import java.util.List;

abstract public class AbstractMultitonSerializerPreference extends AbstractMultitonDescriptorPreference<ICellSerializer>
		implements ISerializerDescriptor.MultitonPreference {

	@FieldAnnotation(annotation = namePattern.class)
	public String namePattern;

	/**
	 * The pattern text the cached filterExpression was built from. Both fields are transient, so
	 * they are rebuilt after loading rather than stored.
	 */
	private transient String currentNamePattern;

	private transient List<FilterExpression> filterExpression;
	
	@FieldAnnotation(annotation = formatType.class)
	public String formatType;

	public AbstractMultitonSerializerPreference() {
		super();

	}

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor#isReader()
	 */
	@Override
	public boolean isReader() {
		// False when no class is configured.
		Class cls = getClazz();
		return cls != null && ICellSerializer.ICellReader.class.isAssignableFrom(cls);
	}
	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor#isWriter()
	 */
	@Override
	public boolean isWriter() {
		Class cls = getClazz();
		return cls != null && ICellSerializer.ICellWriter.class.isAssignableFrom(cls);
	}

	@Override
	public String getFormatType() {
		return formatType;
	}
	

	/* (non-Javadoc)
	 * @see de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor#getNamePattern()
	 */
	@Override
	public String getNamePattern() {
		return namePattern;
	}
	

	@Override
	public IPropertyModel getPropertyModel(ICell host, Object context) {
		return super.getPropertyModel(host, context, de.brariro.toolkits.pattern.registry.IRegistryObject.class);
	}
	
	/**
	 * Returns true only when the final merged verdict is 1.
	 */
	@Override
	public boolean isApplicable(String absPath, String uri, String cls, InputStream stream) {

		// Rebuilds the filter list only when the pattern text has changed since the previous call.
		if(!Utils.equals(namePattern, currentNamePattern))
			filterExpression = FilterExpression.createList(currentNamePattern = namePattern, 3);

		// Starts undecided. With no pattern or an empty filter list it stays 0; otherwise a match
		// on absPath gives 1 and a miss gives -1.
		int applicable = 0;
		if(filterExpression != null && !filterExpression.isEmpty()) {
			boolean matches = FilterExpression.matches(filterExpression, absPath, false);
			applicable = matches ? 1 : -1;
		} 

		// When the entry's own pattern has not accepted, the enabled configurations are asked.
		// Only a result of 1 is merged, so a configuration that does not match never changes the
		// verdict.
		if (applicable != 1) {
			List<? extends AbstractSerializerConfiguration> configs = getChildren(AbstractMultitonSerializerConfiguration.class);
			for (AbstractSerializerConfiguration configuration : configs) {
				if(configuration.enabled) {
					int r = configuration.isApplicable(absPath, uri, cls, stream);
					if(r == 1)
						applicable = ICellSerializer.APPLICABLE(applicable, r);
				}
			}
		}

		// A verdict of -1 at this point rejects the source without creating a reader.
		if(applicable == -1)
			return false;
		
		// A new reader over the stream has the final say through its own isApplicable. If no
		// reader can be created, its verdict counts as -1.
		ICellSerializer.ICellReader cellReader = newInstance(stream);
		int r = cellReader != null ? cellReader.isApplicable(absPath, uri, cls) : -1;
		
		applicable = ICellSerializer.APPLICABLE(applicable, r);
		return applicable == 1;
	}

	
	/**
	 * Label, description and validator for the namePattern field, linked through its
	 * FieldAnnotation. Validation parses the value with the same second argument used when the
	 * filter list is built.
	 */
	static class namePattern {
		public static final String label = I18n.General_SerializerNamePattern;
		public static final String description = I18n.General_SerializerNamePattern_Description;
		public static IValidationResult validate(ICell host, Object value) {
			return FilterExpression.validateList(value + "", 3);
		}
	}

	static class formatType {
		public static final String label = I18n.General_SerializerFormatType;
		public static final String description = I18n.General_SerializerFormatType_Description;
	}

	/**
	 * Configuration child type whose editor adds a properties tab folder after the inherited
	 * pattern field.
	 */
	protected static class AbstractMultitonSerializerConfiguration extends AbstractSerializerConfiguration {
		
		public AbstractMultitonSerializerConfiguration() {
			super();
		}

		
		public static ITlkControlProvider getControls() {
			return new Controls(AbstractMultitonSerializerConfiguration.class);
		}
		
		static class Controls extends AbstractSerializerConfiguration.Controls {
			public Controls(Class<? extends ICell> type) {
				super(type);
			}
			
			
			@Override
			protected void fillSection2() {
				super.fillSection2();
				fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, I18n.General_Properties);
			}
		}
		
		
	}
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractMultitonSerializerPreference.class);
	}
	
	/**
	 * Editor layout: a text field bound to namePattern and, in section 4, a table of the
	 * configuration children that isApplicable consults.
	 */
	protected static class Controls extends AbstractNonSingletonPreference.Controls {

		public Controls(Class<? extends ICell> cls) {
			super(cls);
		}
		
		@Override
		protected void fillSection2() {
			super.fillSection2();
			{
				tlk().addText(container(), new TextController(editor(), field("namePattern")), tlk().ld(cols(), 524288, 0), 1048577);

			}
			
		}
		@Override
		protected void fillSection4() {
			super.fillSection4();
			fillChildTable(container(), ISerializerDescriptor.Configuration.class, cols(), 526592, I18n.General_SerializerConfigurations,null, I18n.General_SerializerConfigurations_Description,I18n.General_SerializerConfigurations_HelpURL);

		}
	}


}
