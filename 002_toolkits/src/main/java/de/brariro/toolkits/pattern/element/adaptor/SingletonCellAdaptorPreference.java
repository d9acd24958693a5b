/*
 * Declares a singleton cell adaptor preference and its default configuration child. The preference
 * can be added only where supports accepts the parent type for flag 4096, and removed only while
 * the parent's version is even. Its annotation registers DefaultCellAdaptorConfiguration as an
 * additional cell class, which supplies controls with a property tab folder and an instancer that
 * names default-created cells. The dynamicChildren value, the configuration's annotation id and
 * the instancer's cellType hold the same string, so changing one alone would make them name
 * different types.
 */
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Cell adaptor singleton
 */
@CellAnnotation(annotation = SingletonCellAdaptorPreference.Annotation.class, dynamicChildren = "cellAdaptor.configuration.default")
public class SingletonCellAdaptorPreference extends AbstractSingletonCellAdaptorPreference {

  /** The specific type as string */
  public static final String TYPE = "cellAdaptor.singleton";

  @Override
  public boolean canBeAdded(final String parentType) {
    return supports(4096, parentType);
  }

  @Override
  public boolean canBeRemoved(final ICell parent) {
    // Example: a parent version of 3 gives 3 & 1 = 1, so removal is refused without asking the
    // superclass; version 4 gives 0 and the superclass decides.
    return (parent.getValueAsInt("version") & 1) == 0 && super.canBeRemoved(parent);
  }

  static class Annotation {
    public static final String id = "cellAdaptor.singleton";
    public static final String label = I18n.General_CellAdaptor;
    public static final String description = I18n.General_CellAdaptor_Description;
    public static final String iconId = I18n.General_CellAdaptor_IconId;
    public static final String helpURL = I18n.General_CellAdaptor_HelpURL;
    public static final Class<? extends ICell>[] additional = new Class[] { DefaultCellAdaptorConfiguration.class };
  }

  @CellAnnotation(annotation = DefaultCellAdaptorConfiguration.Annotation.class)
  public static class DefaultCellAdaptorConfiguration extends AbstractCellPortConfiguration {

    /**
     * Inside this class the simple name Annotation resolves to the nested
     * DefaultCellAdaptorConfiguration.Annotation, which shadows the outer one, so TYPE is the
     * configuration id and not cellAdaptor.singleton.
     */
    public static final String TYPE = Annotation.id;

    public static ITlkControlProvider getControls() {
      return new DefaultCellAdaptorConfiguration.Controls(DefaultCellAdaptorConfiguration.class);
    }

    // --------------------------------------------------------------------------
    // Controls
    // --------------------------------------------------------------------------

    protected static class Controls extends AbstractCellPortConfiguration.Controls {

      public Controls(final Class<? extends ICell> clazz) {
        super(clazz);
      }

      @Override
      protected void fillSection3() {
        // The base sections are filled first, then a property tab folder bound to the properties
        // field is appended.
        super.fillSection3();
        fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 12), 8388608);
      }
    }

    // --------------------------------------------------------------------------
    // Instancer
    // --------------------------------------------------------------------------

    @RegistryAnnotation(annotation = Instancer.Annotation.class)
    public static class Instancer extends AbstractDefaultInstancer {

      @Override
      protected void initOne(final String key, final ICell cell, final ICell defaultValue) {
        super.initOne(key, cell, defaultValue);
        // Only cells created from a default value are renamed to the localized configuration
        // label; because this comes after the superclass initialisation, it replaces any name that
        // step assigned.
        if (defaultValue != null)
          cell.setName(I18n.General_Configuration);
      }

      static class Annotation {
        public static final String id = "de.brariro.instancer.cellAdaptor.configuration.default";
        public static final String cellType = "cellAdaptor.configuration.default";
      }
    }

    // --------------------------------------------------------------------------
    // Annotation
    // --------------------------------------------------------------------------
    static class Annotation {
      public static final String id = "cellAdaptor.configuration.default";
      public static final String label = I18n.General_DefaultCellAdaptorConfiguration;
      public static final String description = I18n.General_DefaultCellAdaptorConfiguration_Description;
      public static final String iconId = I18n.General_DefaultCellAdaptorConfiguration_IconId;
      public static final String helpURL = I18n.General_DefaultCellAdaptorConfiguration_HelpURL;
      public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
    }
  }

}
