/*
 * Preference provider built with id "prefs" and prefix argument "local"; it adds nothing else.
 */
package de.brariro.pattern.element.provider.preferences;

public class LocalPreferenceElementProvider extends AbstractPreferenceElementProvider
{

	public LocalPreferenceElementProvider()
	{
		super( "prefs", "local" );
	}

}
