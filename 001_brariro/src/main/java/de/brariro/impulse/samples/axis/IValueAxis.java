package de.brariro.impulse.samples.axis;

/**
 * The value axis a paint plan draws its values on.
 */
public interface IValueAxis {

}
