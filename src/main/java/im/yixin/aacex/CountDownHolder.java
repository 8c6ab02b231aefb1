/*
 * Declares an empty public final class with no fields or methods.
 */
package im.yixin.aacex;

public final class CountDownHolder {

}
