/*
 * Names the four suits a Card can have; Card maps each one to part of an image name.
 */
package cytetra.worldwide.hez.enumeration;

public enum CardColor {
    COPAS,
    DHEB,
    ZRAWET,
    SYOUF;
}
