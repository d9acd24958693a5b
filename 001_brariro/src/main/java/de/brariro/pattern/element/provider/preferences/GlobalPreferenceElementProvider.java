/*
 * Preference provider built with id "prefs" and prefix argument "global"; it adds nothing else.
 */
package de.brariro.pattern.element.provider.preferences;

public class GlobalPreferenceElementProvider extends AbstractPreferenceElementProvider
{

	public GlobalPreferenceElementProvider()
	{
		super( "prefs", "global" );
	}

}
