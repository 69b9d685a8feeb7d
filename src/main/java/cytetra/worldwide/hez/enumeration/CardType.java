/*
 * The four kinds a Card can be tagged with.
 */
package cytetra.worldwide.hez.enumeration;

public enum CardType {
    TALEB,
    REPOS,
    HEZ2,
    NORMAL;
}
