/*
 * Declares an empty class that EdlConverter's constructor stores.
 */
package edl;

public class FileRegistry {

}
