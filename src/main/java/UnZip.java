/*
 * Extracts every entry of a zip file into the current working directory, reading the archive once
 * from start to end. The constructor walks the entries in order, and extractEntry copies each
 * entry's bytes until the stream reports the end of that entry. resolveInBase turns an entry name
 * into a canonical path and throws unless that path lies inside the working directory.
 */
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JTextArea;

class UnZip {
final static int BUFFER=512;
static JTextArea logArea;

/**
 * The first exception from an entry stops the loop, so later entries are not extracted, while
 * earlier ones remain on disk.
 */
public UnZip(String zippedFile) throws IOException {

BufferedInputStream bis=
             new BufferedInputStream(new FileInputStream(zippedFile));
    ZipInputStream zis=new ZipInputStream(bis);
    ZipEntry entry;
    while((entry=zis.getNextEntry())!=null) {
         String zfileName=entry.getName();
         extractEntry(zis,zfileName);   
   }
zis.close();

}

/**
 * Folder entries and the parent folders of files are created. Any failure, including a rejected
 * path, is printed as "error" and thrown on, so the caller does not report success.
 */
public static void extractEntry(ZipInputStream zis,String zfileName) throws IOException
{

 try{
int count;
System.out.println("unzipping " + zfileName);
byte data[]=new byte[BUFFER];
File target=resolveInBase(zfileName);
if (zfileName.endsWith("/")) { target.mkdirs(); return; }
target.getParentFile().mkdirs();
FileOutputStream fos=new FileOutputStream(target);
// read returns -1 at the end of the current entry, not of the whole archive, so this loop copies
// exactly one entry in chunks of up to 512 bytes.
while((count=zis.read(data))!=-1) {
  fos.write(data,0,count);
   }
  fos.close();
}catch(Exception eee){
System.out.println("error");
throw eee;
}
}

static File resolveInBase(String zfileName) throws IOException
{
File base=new File(".").getCanonicalFile();
File target=new File(base,zfileName).getCanonicalFile();
String basePath=base.getPath();
if (!basePath.endsWith(File.separator)) basePath=basePath+File.separator;
// The separator is appended so that a sibling folder sharing the prefix, such as /work2 against
// base /work, fails the check. A name like "../x" canonicalizes to a path outside the base and is
// refused too.
if (!target.getPath().startsWith(basePath))
   throw new IOException("entry outside extraction folder: " + zfileName);
return target;
}
}
