/*
 * Wraps a File for a lazily filled directory tree. A node not yet expanded holds a single Boolean
 * placeholder child, and loadChildren replaces it with one child per subdirectory, sorted by name
 * ignoring case. Each new child gets its own placeholder, so its subdirectories are read only when
 * it is expanded.
 */
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

class FileNode
{
  protected File m_file;

  public FileNode(File file)
  {
    m_file = file;
  }

  public File getFile()
  {
    return m_file;
  }

  public String toString()
  {
    // Filesystem roots have an empty name, so their path is shown instead.
    return m_file.getName().length() > 0 ? m_file.getName() : m_file.getPath();
  }

  public boolean loadChildren(DefaultMutableTreeNode node)
  {
    DefaultMutableTreeNode flag =
      (DefaultMutableTreeNode)node.getFirstChild();
    if (flag == null)    // No flag
      return false;
   // A non-Boolean first child means the real children are already present, so nothing is
   // reloaded.
   if (!(flag.getUserObject() instanceof Boolean))
      return false;  // Already loaded
    node.removeAllChildren();      // Remove Flag
    File[] files = readFiles();
    // If the node is not a directory or cannot be listed, the placeholder is already gone, so the
    // node stays empty and still reports success.
    if (files == null)
      return true;
     Vector v = new Vector();
    for (int k=0; k<files.length; k++)
    {
      File f = files[k];
      // Plain files are skipped; only directories become tree nodes.
      if(f.isDirectory())
       {
        FileNode newNode = new FileNode(f);
        boolean isAdded = false;
        // Insertion sort: the new node goes before the first entry it sorts ahead of, so names
        // that compare equal keep their listing order.
        for (int i=0; i<v.size(); i++)
        {
          FileNode nd = (FileNode)v.elementAt(i);
                    if (newNode.compareByName(nd) < 0)
          {
            v.insertElementAt(newNode, i);
            isAdded = true;
            break;
          }
        }
        if (!isAdded)
          v.addElement(newNode);
      }
    }
    for (int i=0; i<v.size(); i++)
    {
      FileNode nd = (FileNode)v.elementAt(i);
      IconData idata = new IconData(JCRYSTALFileTree.folderIcon, JCRYSTALFileTree.openFolderIcon, nd);     
      DefaultMutableTreeNode cnode =
        new DefaultMutableTreeNode(idata);
      node.add(cnode);
      cnode.add(new DefaultMutableTreeNode(
        new Boolean(true)));
    }
  return true;
  }

  public int compareByName(FileNode fnode)
  {
    return m_file.getName().compareToIgnoreCase(fnode.m_file.getName());
  }

  protected File[] readFiles()
  {
    if (!m_file.isDirectory())
      return null;
    File[] files = null;
    try
    {
      files = m_file.listFiles();
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(null,
        "Error reading directory "+m_file.getAbsolutePath(),
        "Warning", JOptionPane.WARNING_MESSAGE);
      return null;
    }
   return files;
  }
 
}
