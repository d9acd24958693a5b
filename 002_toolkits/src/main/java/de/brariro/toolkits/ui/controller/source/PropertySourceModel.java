package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.ui.controller.abstrac.IControllerSource;

/**
 * The Class PropertySourceModel.
 */
class PropertySourceModel
	{
		IPropertyModel			provider;
		boolean				hasProvider;
		IControllerSource	source;
		Object				value;

		/**
		 * Instantiates a new property source model.
		 *
		 * @param provider the provider
		 * @param source the source
		 */
		public PropertySourceModel(IPropertyModel provider, IControllerSource source) {
			this.provider = provider;
			this.source = source;
			// Fixed at construction: it decides whether provider wraps a raw total or is taken
			// from the source's value.
			this.hasProvider = provider != null;
		}

		/**
		 * Gets the enabled.
		 *
		 * @param name the name
		 * @return the enabled
		 */
		public boolean getEnabled(String name)
		{
			return source.getEnabled();
		}

		/**
		 * Gets the type.
		 *
		 * @param name the name
		 * @return the type
		 */
		public Class<?> getType(String name)
		{
			// No type is known if no provider is set yet, which can happen before getValue has run
			// in the no-provider mode.
			if(provider == null)
				return null;
			return provider.getType(name);
		}

		/**
		 * Change value.
		 *
		 * @param name the name
		 * @param value the value
		 * @param finalize the finalize
		 */
		public void changeValue(String name, Object value, boolean finalize)
		{
			if(hasProvider && provider != null)
			{
				provider.setTyped(name, value);

				// The updated total goes back to the source, not the model itself.
				source.changeValue(provider.total(), finalize);
			}else if(!hasProvider && provider != null)
			{
				provider.setTyped(name, value);

				// Without a provider nothing is written until getValue has taken a model from the
				// source.
				source.changeValue(provider, finalize);
			}
		}

		/**
		 * Gets the value.
		 *
		 * @param name the name
		 * @return the value
		 */
		public Object getValue(String name)
		{
			Object value = source.getValue();
			if(hasProvider && provider != null)
			{
				// Identity check: the provider is reloaded only when the source returns a
				// different object.
				if(this.value != value)
					provider.setTotal(value);
				this.value = value;
				return provider.getTyped(name);
			}
			else if(!hasProvider)
			{
				if(value instanceof IPropertyModel)
				{
					provider = ((IPropertyModel) value);
					return provider.getTyped(name);
				}
				else
				{
					provider = null;
					return null;
				}
			}

			return null;
		}
		
		
	}
