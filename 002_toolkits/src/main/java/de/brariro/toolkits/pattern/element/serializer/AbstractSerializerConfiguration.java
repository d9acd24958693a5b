/*
 * Child configuration of a serializer preference that matches sources by a file-name pattern
 * applied to the absolute path. isApplicable returns 0 when no pattern is set, otherwise 1 on a
 * match and -1 on a miss. The compiled filter list is cached together with the pattern text and
 * rebuilt when the text changes. Controls adds a text field for the pattern to the editor.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.ui.controller.base.TextController;

import java.io.InputStream;
import java.util.List;

public class AbstractSerializerConfiguration extends AbstractPreferenceConfiguration implements ISerializerDescriptor.Configuration {

	@FieldAnnotation(annotation = namePattern.class)
	public String namePattern;

	/**
	 * Transient, so the cached filter is rebuilt after loading rather than stored.
	 */
	private transient String currentNamePattern;

	private transient List<FilterExpression> filterExpression;

	public AbstractSerializerConfiguration() {
		super();

	}

	@Override
	public int isApplicable(String absPath, String uri, String cls, InputStream stream) {
		// Only absPath affects the result; uri, cls and stream play no part in the decision.
		if(!Utils.equals(namePattern, currentNamePattern))
			filterExpression = FilterExpression.createList(currentNamePattern = namePattern, 3);

		int applicable = 0;
		if(filterExpression != null && !filterExpression.isEmpty()) {
			boolean matches = FilterExpression.matches(filterExpression, absPath, false);
			applicable = matches ? 1 : -1;
		} 
		return applicable;
	}

	static class namePattern {
		public static final String label = I18n.General_SerializerNamePattern;
		public static final String description = I18n.General_SerializerNamePattern_Description;
	}

	protected static class Controls extends AbstractPreferenceConfiguration.Controls {

		public Controls(Class<? extends ICell> type) {
			super(type);
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			{
				tlk().addText(container(), new TextController(editor(), field("namePattern")), tlk().ld(cols(), 524288, 0), 1048577);

			}

		}
	}

}
