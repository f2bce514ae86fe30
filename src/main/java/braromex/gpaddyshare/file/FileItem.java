package braromex.gpaddyshare.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

/**
 * A file shown in a list or being transferred, with path, start time, byte counters and a direction
 * flag.
 */
public class FileItem implements Cloneable {
   
   private String path;
   private long startTime;
   private String title;
   private boolean receiver;
   private int batchSize;
   
   private long totalBytes = 0;
   private long remainingBytes = 0;
   private String phoneName = "";
   private int status;

   /** Pick out the file extension from a url.
    * 
    * @return file extension or null if it couldn't be determined.
    */
   private String extractExtension(String url) {
       
       // Remove everything after ? in url query strings. 
       //  (e.g. test.txt?q=1&version=2.5 becomes test.txt )
       //  Have to do this because lastIndexOf(".") could return a value inside the query parameters.
       if(url.indexOf("?") > -1){
           // A query such as "?v=2.5" could hold a dot, so it is dropped before the last dot is
           // searched for.
           url = url.substring(0,url.indexOf("?"));
       }

       if(url.lastIndexOf(".") <= url.lastIndexOf("/")){
           return null;
       } else {
           // The result keeps its leading dot, e.g. "photo.JPG" gives ".jpg".
           String ext = url.substring(url.lastIndexOf("."));
           // Deal with any escaped percentages.
           if(ext.indexOf("%") > -1){
               ext = ext.substring(0,ext.indexOf("%"));
           }
           // Deal with any remaining forward slashes.
           if(ext.indexOf("/") > -1){
               ext = ext.substring(0,ext.indexOf("/"));
           }
           return ext.toLowerCase();
       }

   }
   
   public void setBatchSize(int batchSize) {
      this.batchSize = batchSize;
   }
   
   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }
   
   public void open(Context c) {
      try {
         MimeTypeMap myMime = MimeTypeMap.getSingleton();
         Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
     
         // substring(1) strips the dot; a path with no extension gets no MIME type.
         String ext = extractExtension(path);
         String mimeType = ext == null ? null : myMime.getMimeTypeFromExtension(ext.substring(1));
         newIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
         // Needed because the context passed in may not be an activity.
         newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         try {
             c.startActivity(newIntent);
         } catch (ActivityNotFoundException e) {
            Toast.makeText(c, "No handler for this type of file.", Toast.LENGTH_LONG).show();
         }               	
      }
      catch(Exception e) {
         
      }

   }
   
   public void setPath(String path) {
      this.path = path;
   }
   
   public void setReceiver(boolean receiver) {
      this.receiver = receiver;
   }
   
   public boolean isReceiver() {
      return this.receiver;
   }
   
   public long getStartTime() {
      return startTime;
   }
   
   public void setStatus(int status) {
      this.status = status;
   }
   
   public void setTotalBytes(long totalBytes) {
      this.totalBytes = totalBytes;
   }
   
   public void setTitle(String title) {
      this.title = title;
   }
   
   public long getTotalBytes() {
      return totalBytes;
   }
   
   public void setRemainingBytes(long remainingBytes) {
      this.remainingBytes = remainingBytes;
   }
   
   public void setPhoneName(String phoneName) {
      this.phoneName = phoneName;
   }
   
   @Override
   public Object clone() throws CloneNotSupportedException {
      return this.copy();
   }
   
   public long getRemainingBytes() {
      return remainingBytes;
   }
   
   /** Bytes moved so far: the length minus the bytes still to come. */
   public long getTransferred() {
      return totalBytes - remainingBytes;
   }
   
   public String getPath() {
      return path;
   }
   
   @Override
   public boolean equals(Object o) {
      // Two items are the same record when their start times and their paths match.
      if (o instanceof FileItem)
         if (((FileItem)o).getStartTime() == this.startTime && TextUtils.equals(((FileItem)o).getPath(), this.path))
            return true;
         
      return false;
   }
   
   @Override
   public int hashCode() {
      return (int) (startTime ^ (startTime >>> 32));
   }
   
   public String getTitle() {
      return title;
   }
   
   public int getBatchSize() {
      return batchSize;
   }
   
   public String formatSize() { 
      DecimalFormat df = new DecimalFormat("###.##");
      // Formats totalBytes, not startTime. Integer division drops the fraction before formatting, so
      // 1536 bytes shows "1KB", not "1.5KB".
      long size = totalBytes;
      
      String result;
      
      if (size < 1024) { result = size + "B"; }
      else if ((size /= 1024) < 1024) { result = df.format(size) + "KB"; }
      else if ((size /= 1024) < 1024) { result = df.format(size) + "MB"; }
      else { size /= 1024; result = df.format(size) + "GB"; }
      
      return result;
   }
   
   public String getPhoneName() {
      return phoneName;
   }
   
   public int getStatus() {
      return status;
   }
   
   public FileItem copy() throws CloneNotSupportedException {
      // Shallow copy; every field is a primitive or a String, so the copy shares nothing mutable
      // with the original.
      return (FileItem) super.clone();
   }
}
