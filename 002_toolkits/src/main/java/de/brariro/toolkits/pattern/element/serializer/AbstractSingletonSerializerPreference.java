/*
 * Preference cell that wraps a serializer descriptor. When the registry object is an
 * ISerializerDescriptor, the reader/writer role, format type, cell type and stream creation are
 * forwarded to it; otherwise the answer is false or null. init copies the descriptor's name
 * pattern into an editable field. isApplicable filters by that pattern, or by the enabled child
 * configurations when no pattern is set, before asking the descriptor. Controls adds the type,
 * format type, pattern and configuration table to the inherited editor sections.
 */
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.source.CellValueSource;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class AbstractSingletonSerializerPreference extends AbstractSingletonDescriptorPreference<ICellSerializer> implements ISerializerDescriptor.ObjectPreference
{
    /**
     * Its label and description come from the nested namePattern class through the field
     * annotation.
     */
    @FieldAnnotation(annotation = namePattern.class)
    public String namePattern;
    /**
     * Pattern text that filterExpression was last compiled from, so isApplicable recompiles only
     * after namePattern changes; both are transient and rebuilt on demand.
     */
    private transient String currentNamePattern;
    private transient List<FilterExpression> filterExpression;

    static class namePattern
    {
        public static final String label = I18n.General_SerializerNamePattern;
        public static final String description = I18n.General_SerializerNamePattern_Description;
    }


    public AbstractSingletonSerializerPreference()
    {
        super();
    }

    @Override
    public boolean init(IRegistryObject registryObject)
    {
        boolean ret = super.init(registryObject);

        // The descriptor's pattern overwrites any earlier value after the base init; the base
        // result is returned either way.
        if (registryObject instanceof ISerializerDescriptor)
            namePattern = ((ISerializerDescriptor) registryObject).getNamePattern();

        return ret;
    }

    /**
     * These accessors forward to the descriptor; any other registry object is neither reader nor
     * writer and has no format or cell type.
     */
    @Override
    public boolean isReader()
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).isReader() : false;
    }

    @Override
    public boolean isWriter()
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).isWriter() : false;
    }

    @Override
    public String getFormatType()
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).getFormatType() : null;
    }

    @Override
    public String getCellType()
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).getCellType() : null;
    }

    @Override
    public String getNamePattern()
    {
        return namePattern;
    }

    @Override
    public boolean isApplicable(String name, String cellType, String formatType, InputStream stream)
    {
        // The assignment inside the call updates the cache in the same step as the recompile.
        if (!Utils.equals(namePattern, currentNamePattern))
            filterExpression = FilterExpression.createList(currentNamePattern = namePattern, 3);

        // code is 1 when a non-empty pattern list matches the name, -1 when it does not, and 0
        // when the list is null or empty.
        int code = filterExpression != null && !filterExpression.isEmpty() ? FilterExpression.matches(filterExpression, name, false) ? 1 : -1 : 0;

        // no name pattern: ask the enabled configurations
        if (code == 0)
        {
            // Without a pattern, enabled configurations reject unless one of them answers exactly
            // 1. With no enabled configurations the descriptor alone decides.
            for (Iterator<AbstractSerializerConfiguration> iterator = getChildren(AbstractSerializerConfiguration.class).iterator(); iterator.hasNext();)
            {
                AbstractSerializerConfiguration child = iterator.next();

                if (!child.enabled)
                    continue;

                // Each enabled configuration sets a rejection until one answers 1, which stops the
                // loop; disabled ones leave code untouched.
                code = -1;
                if (child.isApplicable(name, cellType, formatType, stream) == 1)
                {
                    code = 1;
                    break;
                }
            }
        }

        // A pattern that does not match the name returns false here, without consulting
        // configurations or descriptor.
        if (code == -1)
            return false;

        // Codes 0 and 1 both still need the descriptor's own check, so a pattern match narrows but
        // never forces acceptance.
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).isApplicable(name, cellType, formatType, stream) : false;
    }

    @Override
    public ICellSerializer.ICellReader newInstance(String name, String cellType, String formatType, String nameEncoding, String[][] contentTypes, InputStream in)
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).newInstance(name, cellType, formatType, nameEncoding, contentTypes, in) : null;
    }

    @Override
    public ICellSerializer.ICellWriter newInstance(String name, String cellType, String formatType, String suffix, String[][] contentTypes, OutputStream out)
    {
        return registryObject instanceof ISerializerDescriptor ? ((ISerializerDescriptor) registryObject).newInstance(name, cellType, formatType, suffix, contentTypes, out) : null;
    }

    public static ITlkControlProvider getControls()
    {
        return new Controls(AbstractSingletonSerializerPreference.class);
    }

    static class Controls extends AbstractSingletonPreference.Controls
    {
        IController nativeBuild;

        public Controls(Class<? extends ICell> cell)
        {
            super(cell);
        }

        @Override
        protected void fillSection2()
        {
            super.fillSection2();

            tlk().addLabel(container(), new LabelController(editor(), new CellValueSource("isReader")
            {
                @Override
                public Object getValue()
                {
                    // Only Boolean.TRUE shows the Reader label; false, null or any other value
                    // shows Writer.
                    Object value = super.getValue();

                    return Boolean.TRUE.equals(value) ? I18n.General_Reader : I18n.General_Writer;
                }
            }), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.General_Type });

            tlk().addLabel(container(), new LabelController(editor(), new CellValueSource("getFormatType")), tlk().ld(cols(), 4, 0), 1048577, new String[] { I18n.General_SerializerFormatType, null, I18n.General_SerializerFormatType_Description });

            tlk().addText(container(), new TextController(editor(), field("namePattern")), tlk().ld(cols(), 4, 0), 1048577 );
        }

        @Override
        protected void fillSection4()
        {
            super.fillSection4();
        }

        @Override
        protected void fillSection5()
        {
            super.fillSection5();

            // Configurations
            fillChildTable(container(), ISerializerDescriptor.Configuration.class, tlk().ld(cols(), 4, 0, 524288, 0), 8390656, I18n.General_SerializerConfigurations, null,
                    I18n.General_SerializerConfigurations_Description, I18n.General_SerializerConfigurations_HelpURL);
        }
    }

}
