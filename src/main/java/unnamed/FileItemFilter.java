/*
 * Decides for each item whether a listing includes it; FileItem.listFiles takes one.
 */
package unnamed;

public interface FileItemFilter {
    boolean accept(FileItem item);
}
