import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * ExampleFileFilter
 *
 * A convenience implementation of FileFilter that filters out all files except
 * for directories and those type extensions that it knows about.
 *
 * Extensions are of the type ".foo", which is typically found on MS Windows
 * type operating systems.  Case is ignored.
 *
 * Example - create a new filter that accepts only gif and jpg image files and
 * directories: new ExampleFileFilter(new String[]{"gif", "jpg"},
 * "JPEG & GIF Images")
 */
public class ExampleFileFilter extends FileFilter
{

    private static String typeUnknownDescription = "Type Unknown";
    private static String hiddenFileDescription = "Hidden File";

    /**
     * Used as a set of lower-case extensions; each key maps to this filter only so that get()
     * returns non-null.
     */
    private Hashtable extensions = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;

    /**
     * Creates a file filter with no extensions and no description.
     *
     * @see #addExtension
     */
    public ExampleFileFilter()
    {
        this(new String[0], null);
    }

    /**
     * Creates a file filter that accepts files with the given extension. Example:
     * new ExampleFileFilter("jpg");
     *
     * @see #addExtension
     */
    public ExampleFileFilter(String extension)
    {
        this(extension, null);
    }

    /**
     * Creates a file filter that accepts the given file type. Example: new
     * ExampleFileFilter("jpg", "JPEG Image Images");
     *
     * Note that the "." before the extension is not needed.
     *
     * @see #addExtension
     */
    public ExampleFileFilter(String extension, String description)
    {
        this(new String[]
        {
            extension
        }, description);
    }

    /**
     * Creates a file filter from the given string array. Example: new
     * ExampleFileFilter(new String[] {"gif", "jpg"});
     *
     * Note that the "." before the extension is not needed.
     *
     * @see #addExtension
     */
    public ExampleFileFilter(String[] filters)
    {
        this(filters, null);
    }

    /**
     * Creates a file filter from the given string array and description. Example:
     * new ExampleFileFilter(new String[] {"gif", "jpg"}, "Gif and JPG Images");
     *
     * Note that the "." before the extension is not needed.
     *
     * @see #addExtension
     */
    public ExampleFileFilter(String[] filters, String description)
    {
        // filters and each of its entries must be non-null, since each entry is lower-cased in
        // addExtension.
        extensions = new Hashtable<>(filters.length);
        for (int i = 0; i < filters.length; i++)
        {
            // add filters one by one
            addExtension(filters[i]);
        }
        setDescription(description);
    }

    /**
     * Return true if this file should be shown in the directory pane, false if it
     * shouldn't.
     *
     * Directories are always accepted; files whose name starts with the only "."
     * have no extension and are rejected.
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    @Override
    public boolean accept(File f)
    {
        if (f != null)
        {
            if (f.isDirectory())
            {
                return true;
            }
            // The extension is lower-cased the same way as the stored keys, so "PHOTO.JPG" matches
            // a filter for "jpg".
            if (getExtension(f) != null && extensions.get(getExtension(f)) != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the lower-case extension portion of the file's name, or null if it
     * has none.
     *
     * @see FileFilter#accept
     */
    public String getExtension(File f)
    {
        if (f != null)
        {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // i > 0 rejects names such as ".profile", and i < length-1 rejects a trailing dot such
            // as "name.". For "a.tar.gz" only "gz" is returned.
            if (i > 0 && i < filename.length() - 1)
            {
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * Adds a filetype "dot" extension to filter against.
     *
     * For example: the following code will create a filter that filters out all
     * files except those that end in ".jpg" and ".tif":
     *
     * ExampleFileFilter filter = new ExampleFileFilter("jpg");
     * filter.addExtension("tif");
     *
     * Note that the "." before the extension is not needed.
     */
    public void addExtension(String extension)
    {
        if (extensions == null)
        {
            extensions = new Hashtable<>(5);
        }
        extensions.put(extension.toLowerCase(), this);
        // Drops the cached description so that getDescription rebuilds it with the new extension.
        fullDescription = null;
    }

    /**
     * Returns the human readable description of this filter. For example:
     * "JPEG and GIF Image Files (.jpg, .gif)"
     *
     * @see #setDescription
     * @see #setExtensionsInDescription
     * @see #isExtensionsInDescription
     */
    public String getDescription()
    {
        if (fullDescription == null)
        {
            if (description == null || isExtensionsInDescription())
            {
                // With no description the text starts with " (", for example " (.jpg)".
                fullDescription = description == null ? " (" : description + " (";
                // build the description from the extension list
                Enumeration extensionsEnum = extensions.keys();
                if (extensionsEnum.hasMoreElements())
                {
                    // Extensions are listed in Hashtable key order, not in the order they were
                    // added.
                    fullDescription += "." + (String) extensionsEnum.nextElement();
                    while (extensionsEnum.hasMoreElements())
                    {
                        fullDescription += ", " + (String) extensionsEnum.nextElement();
                    }
                }
                fullDescription += ")";
            }
            else
            {
                fullDescription = description;
            }
        }
        return fullDescription;
    }

    /**
     * Sets the human readable description of this filter. For example:
     * filter.setDescription("Gif and JPG Images");
     *
     * @see #getDescription
     * @see #setExtensionsInDescription
     * @see #isExtensionsInDescription
     */
    public void setDescription(String description)
    {
        this.description = description;
        // Clearing the cache makes the next getDescription rebuild the text.
        fullDescription = null;
    }

    /**
     * Determines whether the extension list (.jpg, .gif, etc) should show up in
     * the human readable description.
     *
     * Only relevant if a description was provided in the constructor or using
     * setDescription();
     *
     * @see #getDescription
     * @see #setDescription
     * @see #isExtensionsInDescription
     */
    public void setExtensionsInDescription(boolean b)
    {
        useExtensionsInDescription = b;
        // The cache is cleared because this flag changes the built text.
        fullDescription = null;
    }

    /**
     * Returns whether the extension list (.jpg, .gif, etc) should show up in the
     * human readable description.
     *
     * Only relevant if a description was provided in the constructor or using
     * setDescription();
     *
     * @see #getDescription
     * @see #setDescription
     * @see #setExtensionsInDescription
     */
    public boolean isExtensionsInDescription()
    {
        return useExtensionsInDescription;
    }
}
