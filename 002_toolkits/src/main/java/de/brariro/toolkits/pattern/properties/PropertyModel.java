/*
 * Holds a collection of string-valued properties, each with a default, an optional type, option
 * lists, a validator and an indeterminate flag. Alongside them it keeps a map of by-passed
 * id/value pairs that are not properties, and a list of control provider classes. Values enter
 * through the add/addIf builders, which store a new Property wrapper for each input, and through
 * setTotal/addTotal, which push values from another model or from String[][] id/value rows and
 * send unknown ids into the by-pass map. total() goes the other way: it emits only the non-default
 * properties plus every by-passed pair, so a saved total fed back through setTotal restores the
 * changes. createCommon merges several models into one and flags properties whose values differ as
 * indeterminate; Property converts its stored string on demand for typed access, validation and
 * option mapping.
 */
package de.brariro.toolkits.pattern.properties;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.information.Information;
import de.brariro.toolkits.pattern.information.Informations;
import de.brariro.toolkits.pattern.properties.IPropertyModel.IProperty;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.validation.IValidation.Single;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The Class PropertyModel offers a standard implementation of IPropertyModel <b>including a standard validation</b>
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class PropertyModel
      extends Informations<IProperty>
      implements IPropertyModel, IPropertyModel.Factory {

   // Id to value pairs kept outside the property collection. The map stays null until first
   // needed, so readers go through getByPassed, which substitutes an empty map. clear and
   // reset(true) set it back to null.
   private Map<String, String> byPass;

   // Provider classes that getControls instantiates in insertion order. The list is null until the
   // first add, duplicates are kept, and clear leaves it untouched.
   private List<Class<? extends ITlkControlProvider>> controls;

   public PropertyModel() {
   }

   // Delegates to add(IPropertyModel), so by-passed values and control classes are copied along
   // with the properties.
   public PropertyModel(IPropertyModel model) {
      add(model);
   }

   /**
    * Creates the common PropertyModel of a list of PropertyModels.
    * <p>
    * The common PropertyModel contains all Properties given by the PropertyModel at index 0 of the list.</p>
    * <p>
    * A Property will be indeterminate if the set of values of all PopertyModels is not equal. This property will be
    * removed if one of the other PropertyModels of the list does not contain a property with the same id.</p>
    * 
    * @param list the list
    * @return the common PropertyModel
    */
   public static PropertyModel createCommon(List<IPropertyModel> list) {

      // The first model decides which ids are candidates, so an id that only later models have is
      // never included; an empty list yields an empty model.
      PropertyModel common = new PropertyModel();

      IPropertyModel first = list.isEmpty() ? null : list.get(0);

      if (first != null) {
         for (IProperty property : first.getAll()) {
            boolean indeterminate = false;
            boolean contained = true;
            // Taken from the first model; Property.getVal returns null when that property is
            // indeterminate.
            String common_val = property.getVal();

            // The loop includes the first model itself, which always matches. Example: values "a",
            // "a", "b" for id x mark x indeterminate; if the third model lacked x, the break drops
            // x entirely.
            for (IPropertyModel model : list) {
               if (model.containsId(property.getId())) {
                  if (!Utils.equals(common_val, model.getVal(property.getId()))) indeterminate = true;
               } else {
                  contained = false;
                  break;
               }
            }

            if (contained) {
               // The copy keeps the first model's value and default; only the indeterminate flag
               // is replaced.
               Property commonProperty = new Property(property);
               commonProperty.setIndeterminate(indeterminate);
               common.add(commonProperty);
            }
         }

         // A control class survives only when every model lists it; unlike the property loop, this
         // one does not stop early.
         for (Class<? extends ITlkControlProvider> control : first.getControlClasses()) {
            boolean contained = true;
            for (IPropertyModel model : list) {
               if (!model.getControlClasses().contains(control)) contained = false;
            }
            if (contained) common.add(control);
         }

      }

      return common;
   }

   @Override
   public PropertyModel add(IProperty prop) {
      // A new Property wrapper is stored rather than the passed instance; null is ignored.
      if (prop != null) super.add((new Property(prop)));
      return this;
   }

   // By-passed entries from the source overwrite existing ones with the same key, and its control
   // classes are appended, so repeated merges can list a class twice.
   public PropertyModel add(IPropertyModel model) {
      if (model != null) {
         for (IProperty prop : model.getAll())
            super.add((new Property(prop)));
         if (!model.getByPassed().isEmpty()) {
            if (byPass == null) byPass = new HashMap<String, String>();
            byPass.putAll(model.getByPassed());
         }
         if (!model.getControlClasses().isEmpty()) {
            if (controls == null) controls = new ArrayList<Class<? extends ITlkControlProvider>>();
            controls.addAll(model.getControlClasses());
         }
      }
      return this;
   }

   @Override
   public PropertyModel add(String id, String val, String[] options, Single<String> validation, String... tags) {
      // All builder overloads silently ignore a null id, and every new property starts with its
      // default equal to its initial value.
      if (id != null) super.add(new Property(id, val, String.class, options, null, validation, tags));
      return this;
   }

   @Override
   public PropertyModel add(String id, boolean val, Single<String> validation, String... tags) {
      // Boolean properties get the fixed labels "true" and "false" with no typed values, so
      // getOption matches them by label text.
      if (id != null) super.add(new Property(id, Boolean.toString(val), Boolean.class, new String[] { "true", "false" }, null,
            validation, tags));
      return this;
   }

   @Override
   public PropertyModel add(String id, int val, String[] options, Object[] typedValues, Single<String> validation, String... tags) {
      // The int is stored as its decimal string, e.g. 5 becomes "5"; the Integer type lets
      // getTyped parse it back.
      if (id != null) super.add(new Property(id, Integer.toString(val), Integer.class, options, typedValues, validation, tags));
      return this;
   }

   @Override
   public PropertyModel add(String id, double val, String[] options, Object[] typedValues, Single<String> validation, String... tags) {
      // Stored via Double.toString, e.g. 0.5 becomes "0.5".
      if (id != null) super.add(new Property(id, Double.toString(val), Double.class, options, typedValues, validation, tags));
      return this;
   }

   @Override
   public PropertyModel add(String id, String val, Class<?> type, String[] options, Object[] typedValues, Single<String> validation,
         String... tags) {
      if (id != null) super.add(new Property(id, val, type, options, typedValues, validation, tags));
      return this;
   }

   @Override
   public PropertyModel add(Class<? extends ITlkControlProvider> control) {
      if (controls == null) controls = new ArrayList<Class<? extends ITlkControlProvider>>();
      controls.add(control);
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, String id, String val, String[] options, Single<String> validation, String... tags) {
      // Same as the matching add overload, but only when condition is true, so chained builders
      // can include properties conditionally.
      if (condition && id != null) super.add(new Property(id, val, String.class, options, null, validation, tags));
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, String id, boolean val, Single<String> validation, String... tags) {
      if (condition && id != null) super.add(new Property(id, Boolean.toString(val), Boolean.class, new String[] { "true",
            "false" }, null, validation, tags));
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, String id, int val, String[] options, Object[] typedValues, Single<String> validation,
         String... tags) {
      if (condition && id != null) super.add(new Property(id, Integer.toString(val), Integer.class, options, typedValues, validation,
            tags));
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, String id, double val, String[] options, Object[] typedValues, Single<String> validation,
         String... tags) {
      if (condition && id != null) super.add(new Property(id, Double.toString(val), Double.class, options, typedValues, validation,
            tags));
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, String id, String val, Class<?> type, String[] options, Object[] typedValues,
         Single<String> validation,
         String... tags) {
      if (condition && id != null) super.add(new Property(id, val, type, options, typedValues, validation, tags));
      return this;
   }

   @Override
   public PropertyModel addIf(boolean condition, Class<? extends ITlkControlProvider> control) {

      // The list is created only when the condition holds, so a false condition leaves
      // getControlClasses empty.
      if (condition) {
         if (controls == null) controls = new ArrayList<Class<? extends ITlkControlProvider>>();
         controls.add(control);
      }
      return this;
   }

   /**
    * By-pass a property. This property is not included in the model itself, but will be part of the entities properties.
    */
   public PropertyModel byPass(String id, String val) {
      // The map is created even for a null id; a null id is then skipped, while a null value is
      // stored.
      if (byPass == null) byPass = new HashMap<String, String>();
      if (id != null) byPass.put(id, val);
      return this;
   }

   @Override
   public void clear() {
      // Drops the properties and the by-pass map; control classes stay.
      super.clear();
      byPass = null;
   }

   /**
    * Resets the values to the defaults, the by-passed properties are kept.
    */
   @Override
   public void reset() {
      reset(false);
   }

   /**
    * Resets the values to the defaults..
    * 
    * @param dropByPass true to drop the by-passed properties.
    */
   public void reset(boolean dropByPass) {
      // Each property returns to its default and loses its indeterminate flag.
      for (IProperty prop : getAll())
         prop.reset();
      if (dropByPass) byPass = null;
   }

   @Override
   public Map<String, String> getByPassed() {
      // Read-only view, so callers cannot change the by-pass map through it.
      return byPass != null ? Collections.unmodifiableMap(byPass) : Collections.EMPTY_MAP;
   }

   @Override
   public void setVal(String id, String val) {
      // The cast relies on every stored entry being a Property, which holds because each add path
      // in this class wraps its input in a new Property. Unknown ids are ignored.
      PropertyModel.Property p = (Property) get(id);
      if (p != null) p.setVal(val);
   }

   @Override
   public String getVal(String id) {
      PropertyModel.Property p = (Property) get(id);
      return p == null ? null : p.getVal();
   }

   @Override
   public String getDefault(String id) {
      PropertyModel.Property p = (Property) get(id);
      return p == null ? null : p.getDefaultVal();
   }

   @Override
   public PropertyModel setDefaultVal(String id, String val) {
      PropertyModel.Property p = (Property) get(id);
      // Property.setDefaultVal also overwrites the current value, so afterwards isDefault is true.
      if (p != null) p.setDefaultVal(val);
      return this;
   }

   @Override
   public boolean isDefault(String id) {
      PropertyModel.Property p = (Property) get(id);
      return p != null ? p.isDefault() : false;
   }

   @Override
   public String[] getOptions(String id) {
      // Returns labels, not typed values; null for an unknown id or a property without options.
      return containsId(id) ? get(id).getOptionLabels() : null;
   }

   @Override
   public void setAllCommon(IPropertyModel values) {
      for (IProperty value : values.getAll()) {
         // Intended for a model built by createCommon: indeterminate entries are skipped, so each
         // target keeps its own value where the sources disagreed; ids this model lacks are
         // ignored.
         if (containsId(value.getId())) if (!value.isIndeterminate()) setVal(value.getId(), value.getVal());
      }
   }

   @Override
   public void reset(String id) {
      Property p = (Property) get(id);
      if (p != null) p.reset();
   }

   @Override
   public boolean isIndeterminate(String id) {
      Property p = (Property) get(id);
      return p == null ? false : p.isIndeterminate();
   }

   @Override
   public IValidationResult validate(String id, String val, int level) {
      Property p = (Property) get(id);
      // Null rather than a failure when the id is unknown.
      return p != null ? p.validate(val, level) : null;
   }

   @Override
   public List<IValidationResult> validate(String val, int level) {
      List<IValidationResult> results = new ArrayList<IValidationResult>();
      for (IProperty prop : getAll()) {
         IValidationResult result = prop.validate(val, level);
         if (result != null) if (!result.isOk()) results.add(result);
      }
      return results;
   }

   @Override
   public Object getTyped(String id) {
      Property p = (Property) get(id);
      return p != null ? p.getTyped() : null;
   }

   @Override
   public <T> T getTyped(String id, Class<T> type) {
      Property p = (Property) get(id);
      // An existing property answers itself, which yields null when it is indeterminate or has no
      // value.
      if (p != null) return p.getTyped(type);
      // Only for unknown ids: numeric and boolean types get zero or false so callers unboxing the
      // result do not hit null; String and any other type get null.
      if (type == Boolean.class) return (T) Boolean.valueOf(false);
      if (type == Integer.class) return (T) Integer.valueOf(0);
      if (type == Long.class) return (T) Long.valueOf(0);
      if (type == Float.class) return (T) Float.valueOf(0);
      if (type == Double.class) return (T) Double.valueOf(0);
      if (type == String.class) return null;

      return null;
   }

   @Override
   public void setTyped(String id, Object val) {
      Property p = (Property) get(id);
      if (p != null) p.setTyped(val);
   }

   @Override
   public boolean isTyped(String id) {
      Property p = (Property) get(id);
      return p == null ? false : p.isTyped();
   }

   @Override
   public Class<?> getType(String id) {
      Property p = (Property) get(id);
      return p == null ? null : p.getType();
   }

   @Override
   public boolean isEnabled(String id) {
      Property p = (Property) get(id);
      return p == null ? false : p.isEnabled();
   }

   @Override
   public IPropertyModel setTotal(IPropertyTotal total) {
      // Unwraps the container and replaces the model's state with its properties.
      return setTotal(total.getProperties());
   }

   @Override
   public IPropertyModel setTotal(Object total) {
      // Without this guard, reset(true) would wipe the very values and by-pass map that addTotal
      // is about to copy back from this same instance.
      if (total == this) return this;
      // Replace semantics: properties absent from total return to their defaults and old by-passed
      // values are dropped before the new ones are applied.
      reset(true);
      return addTotal(total);
   }

   @Override
   public IPropertyModel addTotal(Object total) {

      if (total instanceof IPropertyModel) {
         IPropertyModel model = (IPropertyModel) total;
         // Known ids take the source value (null if the source property is indeterminate); unknown
         // ids become by-passed entries.
         for (String id : model.getAllIds()) {
            Property p = (Property) get(id);
            if (p != null) p.setVal(model.getVal(id));
            else byPass(id, model.getVal(id));
         }
         // Created even when the source has no by-passed entries, so after this branch byPass is
         // never null.
         if (byPass == null) byPass = new HashMap<String, String>();
         byPass.putAll(model.getByPassed());
      } else if (total instanceof String[][]) {
         // Rows with fewer than two entries or a null or empty id are skipped and entries after
         // index 1 are ignored. Example: {"width", "10"} sets width, or by-passes it if no such
         // property exists. Objects of any other type leave the model unchanged.
         String[][] values = (String[][]) total;
         for (String value[] : values) {
            if (value.length >= 2) if (value[0] != null && !value[0].isEmpty()) {
               Property p = (Property) get(value[0]);
               if (p != null) p.setVal(value[1]);
               else byPass(value[0], value[1]);
            }
         }
      }
      return this;

   }

   @Override
   public String[][] total() {
      // Only values differing from their defaults are written, e.g. width with default "10" and
      // value "12" yields {"width", "12"}; all by-passed pairs follow, so setTotal can rebuild the
      // state.
      List<String[]> list = new ArrayList<String[]>();
      for (IProperty property : getAll()) {
         if (!property.isDefault()) list.add(new String[] { property.getId(), property.getVal() });
      }
      for (Entry<String, String> property : getByPassed().entrySet()) {
         list.add(new String[] { property.getKey(), property.getValue() });
      }
      return list.toArray(new String[list.size()][]);
   }

   @Override
   public IPropertyModel setDefaults(Object total) {
      // Like addTotal, but sets defaults, which also sets the current values; unknown ids are
      // dropped rather than by-passed.
      if (total instanceof IPropertyModel) {
         IPropertyModel model = (IPropertyModel) total;
         for (String id : model.getAllIds()) {
            Property p = (Property) get(id);
            if (p != null) p.setDefaultVal(model.getVal(id));
         }

      } else if (total instanceof String[][]) {
         String[][] values = (String[][]) total;
         for (String value[] : values) {
            if (value.length >= 2) if (value[0] != null && !value[0].isEmpty()) {
               Property p = (Property) get(value[0]);
               if (p != null) p.setDefaultVal(value[1]);
            }
         }
      }
      return this;
   }

   @Override
   public boolean equals(Object other) {
      // Equality adds the control class lists to the superclass comparison; the by-pass map takes
      // no part.
      if (!(other instanceof PropertyModel)) return false;
      if (!super.equals(other)) return false;

      PropertyModel m = (PropertyModel) other;
      if (!Utils.equals(getControlClasses(), m.getControlClasses())) return false;
      return true;
   }

   @Override
   public String toString() {
      // Lists each property through Property.toString, which marks changed values with "#".
      return Utils.commarize(getAll().toArray());
   }

   @Override
   public ITlkControlProvider getControls() {
      // Each class is created with its no-argument constructor and bound to this model; the first
      // instance is returned and later ones are appended to it.
      if (controls != null) {
         try {
            // the first provider collects the following ones
            ITlkControlProvider provider = null;
            for (Class<? extends ITlkControlProvider> control : controls) {
               if (provider == null) provider = ((ITlkControlProvider) control.newInstance()).initPropertyModel(this);
               else provider.append(((ITlkControlProvider) control.newInstance()).initPropertyModel(this));
            }
            return provider;
         } catch (Throwable e) {
            // Any failure, including a class without an accessible no-argument constructor, is
            // logged and null is returned, discarding providers built so far.
            SystemLog.error(e);
            return null;
         }
      }
      return null;
   }

   @Override
   public List<Class<? extends ITlkControlProvider>> getControlClasses() {
      // Returns the live list, so callers that modify it change this model; the empty fallback is
      // immutable.
      return controls != null ? controls : Collections.EMPTY_LIST;
   }

   // One property: its value is kept as a string and converted on demand using type, while the
   // option arrays map between display labels and typed values.
   static public class Property
         extends Information
         implements IProperty, Cloneable {
      /**
       * Parallel to optionValues when both are set: the label at index i stands for the value at
       * index i in getOption, validateOption and setOption.
       */
      private String[] optionLabels;

      private Object[] optionValues;

      private String defaultVal;

      private String val;

      private Class<?> type;

      /**
       * Set by createCommon when models disagree; while set, getVal and both getTyped methods
       * return null. setVal and reset clear it.
       */
      private boolean indeterminate;

      /**
       * True from the full constructor and copied by the copy constructor; nothing in this class
       * changes it afterwards.
       */
      private boolean enabled;

      private Single<String> validation;

      /**
       * The initial value doubles as the default, so a fresh property is default and not
       * indeterminate.
       */
      public Property(String id, String value, Class<?> type, String[] options, Object[] typedOptions, Single<String> validation, String... tags) {
         super(id, tags);
         this.val = value;
         this.enabled = true;
         this.defaultVal = value;
         this.type = type;
         this.optionLabels = options;
         this.optionValues = typedOptions;
         this.validation = validation;
      }

      public Property(IProperty prop) {
         // The value comes from prop.getVal(); for a source that is a Property and indeterminate,
         // that is null, so the copy starts with a null value and the copied flag set.
         super(prop);
         this.defaultVal = prop.getDefaultVal();
         this.optionLabels = prop.getOptionLabels();
         this.optionValues = prop.getOptionValues();
         this.val = prop.getVal();
         this.type = prop.getType();
         this.indeterminate = prop.isIndeterminate();
         this.enabled = prop.isEnabled();
         this.validation = prop.getValidation();
      }

      @Override
      public boolean equals(Object other) {
         // Compares value, default, labels, type, enabled and indeterminate; option values and the
         // validator take no part.
         if (!(other instanceof Property)) return false;
         if (!super.equals(other)) return false;

         Property p = (Property) other;
         if (!Utils.equals(val, p.val)) return false;
         if (!Utils.equals(defaultVal, p.defaultVal)) return false;
         if (!Utils.equals(optionLabels, p.optionLabels)) return false;
         if (!Utils.equals(type, p.type)) return false;
         if (!Utils.equals(enabled, p.enabled)) return false;
         if (!(indeterminate == p.indeterminate)) return false;

         return true;
      }

      @Override
      public String getDefaultVal() {
         return defaultVal;
      }

      @Override
      public boolean isDefault() {
         // Uses the raw val field rather than getVal, so the indeterminate flag does not affect
         // the result.
         return Utils.equals(defaultVal, val);
      }

      @Override
      public void setDefaultVal(String defaultVal) {
         this.defaultVal = defaultVal;
         // Setting the default also moves the current value to it.
         val = defaultVal;
      }

      @Override
      public String getVal() {
         if (isIndeterminate()) return null;
         return val;
      }

      @Override
      public boolean isEnabled() {
         return enabled;
      }

      @Override
      public void setVal(String val) {
         // The input passes through Utils.nullIfEmpty before being stored, and any explicit set
         // clears the indeterminate flag.
         this.val = Utils.nullIfEmpty(val, false);
         indeterminate = false;
      }

      @Override
      public boolean isIndeterminate() {
         return indeterminate;
      }

      public void setIndeterminate(boolean indeterminate) {
         this.indeterminate = indeterminate;
      }

      @Override
      public void reset() {
         val = defaultVal;
         indeterminate = false;
      }

      @Override
      public IValidationResult validate(String val, int level) {
         // Leaving a mixed value untouched (null) counts as valid.
         if (isIndeterminate() && val == null) return ValidationResult.OK;
         Class<?> type = getType();

         if (type != null) {
            // Starts as an error, so a type other than the six checked leaves the check failing
            // and validation returns UNKNOWN_ERROR.
            IValidationResult check = ValidationResult.UNKNOWN_ERROR;
            if (type == Boolean.class) check = Utils.checkBoolean(val);
            else if (type == Integer.class) check = Utils.checkInt(val);
            else if (type == Long.class) check = Utils.checkLong(val);
            else if (type == Float.class) check = Utils.checkFloat(val);
            else if (type == Double.class) check = Utils.checkDouble(val);
            else if (type == String.class) check = ValidationResult.OK;
            if (check != ValidationResult.OK) return check;
         }
         // The custom validator runs only after the type check passes; a null result from it
         // counts as OK.
         if (validation != null) {
            IValidationResult result = validation.validate(val, level);
            if (result != null) return result;
         }
         return ValidationResult.OK;
      }

      @Override
      public Class<?> getType() {
         return type;
      }

      @Override
      public boolean isTyped() {
         // True for any non-null type, String included.
         return type != null;
      }

      @Override
      public Object getTyped() {
         // Numbers are parsed via Utils with 0 as the fallback argument; Boolean.valueOf yields
         // true only for "true" ignoring case. An unrecognised type returns the raw string.
         if (isIndeterminate()) return null;
         Class<?> type = getType();
         if (type == Boolean.class) return Boolean.valueOf(getVal());
         if (type == Integer.class) return Integer.valueOf(Utils.parseInt(getVal(), 0));
         if (type == Long.class) return Long.valueOf(Utils.parseLong(getVal(), 0));
         if (type == Float.class) return Float.valueOf(Utils.parseFloat(getVal(), 0));
         if (type == Double.class) return Double.valueOf(Utils.parseDouble(getVal(), 0));
         if (type == String.class) return getVal();
         return getVal();
      }

      @Override
      public <T> T getTyped(Class<T> theClass) {
         // Unlike the no-argument form, converts to the requested class whatever the stored type
         // is, and returns null when the value is null.
         if (isIndeterminate() || getVal() == null) return null;
         if (theClass == Boolean.class) return (T) Boolean.valueOf(getVal());
         if (theClass == Integer.class) return (T) Integer.valueOf(Utils.parseInt(getVal(), 0));
         if (theClass == Long.class) return (T) Long.valueOf(Utils.parseLong(getVal(), 0));
         if (theClass == Float.class) return (T) Float.valueOf(Utils.parseFloat(getVal(), 0));
         if (theClass == Double.class) return (T) Double.valueOf(Utils.parseDouble(getVal(), 0));
         if (theClass == String.class) return (T) (getVal());
         return (T) getVal();
      }

      @Override
      public void setTyped(Object val) {
         // Stores the Utils.toString form of the object, which also clears the indeterminate flag.
         setVal(Utils.toString(val));
      }

      @Override
      public IValidationResult validateTyped(Object val, int level) {
         return validate(Utils.toString(val), level);
      }

      @Override
      public String[] getOptionLabels() {
         return optionLabels;
      }

      @Override
      public Object[] getOptionValues() {
         return optionValues;
      }

      @Override
      public boolean hasOptions() {
         return optionLabels != null;
      }

      @Override
      public String getOption() {
         if (!hasOptions()) return null;
         // An empty value matches an empty label when one exists, before any lookup.
         if (Utils.isEmpty(val) && Arrays.asList(optionLabels).contains("")) return "";

         getTyped();
         int index = -1;
         if (optionValues != null) {
            // The typed value is found among optionValues by equals, so its class must match.
            // Example: Integer 2 in {1, 2, 3} gives index 1, label optionLabels[1]. Without typed
            // values the raw string is looked up among the labels; no match gives null.
            index = Arrays.asList(optionValues).indexOf(getTyped());
         } else {
            index = Arrays.asList(optionLabels).indexOf(Utils.nullIfEmpty(getVal(), false));
         }

         if (index != -1) {
            return optionLabels[index];
         }
         return null;
      }

      @Override
      public IValidationResult validateOption(String option, int level) {
         // Without options any option is rejected; an empty option is accepted when an empty label
         // exists.
         if (!hasOptions()) return ValidationResult.UNKNOWN_ERROR;
         if (Utils.isEmpty(option) && Arrays.asList(optionLabels).contains("")) return ValidationResult.OK;

         int index = Arrays.asList(optionLabels).indexOf(option);
         // A known label with typed values validates the string form of its value; otherwise the
         // option text itself is validated.
         if (index >= 0 && optionValues != null) {
            return validateTyped(optionValues[index], level);
         }
         return validate(option, level);

      }

      @Override
      public void setOption(String option) {
         // Null and property-without-options calls are ignored.
         if (!hasOptions()) return;
         if (option == null) return;

         int index = Arrays.asList(optionLabels).indexOf(option);

         // A known label stores its typed value; any other text is stored as is, even if it is not
         // among the labels.
         if (index >= 0 && optionValues != null) {
            setTyped(optionValues[index]);
         } else {
            setVal(option);
         }

      }

      @Override
      public Single<String> getValidation() {
         return validation;
      }

      public Property clone() {
         try {
            // Object.clone makes a shallow copy, so the clone shares its option arrays and
            // validator with the original.
            return (Property) super.clone();
         } catch (CloneNotSupportedException e) {
            return null;
         }
      }

      @Override
      public String toString() {
         // Produces "id=value" with a trailing "#" when not default, e.g. "width=12#".
         return getId() + "=" + getVal() + (isDefault() ? "" : "#");
      }
   }

}
