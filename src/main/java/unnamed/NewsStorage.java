/*
 * Keeps a CouponList in memory. It is loaded on first access from the app-private file
 * NewsObject.txt through Java serialization, and written back each time it is replaced. Two maps
 * also hold YoutubeVideoList by label and ImageList by name, in memory only. Files are opened
 * through the application context held by FacebookSdk, so that SDK must be initialized before the
 * first read or write. Read and write failures are only logged, and a failed read yields null.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NewsStorage {
    public CouponList newsObject;
    /**
     * Raw map keyed by each list's label; values are cast back to YoutubeVideoList on lookup.
     */
    public HashMap articles=new HashMap<String, YoutubeVideoList>();
    public HashMap albumPhotos=new HashMap<String, ImageList>();
    public YoutubeVideoList current;
    public MediaList albums;
    public ArrayList<Card> items;
    public ProductData feed;

    private CouponList load()
    {
        CouponList obj=readFile();
        return obj;
    }
    private void persist(CouponList obj)
    {
        writeFile(obj);
    }
    // file operations
    private CouponList readFile()
    {
        // read
        ObjectInputStream objectIn = null;
        CouponList obj=null;
        try {
            // openFileInput throws when the file has never been written, which lands in the catch
            // and leaves obj null.
            FileInputStream fileIn = FacebookSdk.getApplicationContext().openFileInput("NewsObject.txt");
            objectIn=new ObjectInputStream(fileIn);
            obj= (CouponList)objectIn.readObject();
            objectIn.close();
            Log.v("Storage", "Records read successfully");
        } catch (Exception ex) {
            Log.e("Storage", "Cant read saved records" + ex.getMessage());
        }
        finally {
            // Closes the stream when readObject throws before the close in the try.
            if(objectIn!=null) {
                try {
                    objectIn.close();
                } catch (Exception ex2) {
                    Log.e("Storage", "Error in closing stream while reading records" + ex2.getMessage());
                }
            }
        }
        return obj;
    }
    private void writeFile(CouponList obj)
    {
        // write
        ObjectOutputStream objectOut=null;
        try {
            // MODE_PRIVATE replaces earlier contents, so the file holds only the latest object.
            FileOutputStream fileOut = FacebookSdk.getApplicationContext().openFileOutput("NewsObject.txt", Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(obj);
            objectOut.close();
        } catch (Exception ex) {
            Log.e("Storage", "Cant save records"+ex.getMessage());
        }
        finally {
            if(objectOut!=null) {
                try {
                    objectOut.close();
                } catch (Exception ex2) {
                    Log.e("Storage", "Error while closing stream " + ex2.getMessage());
                }
            }
        }
    }



    // loads the saved object from file on first access
    public CouponList getNewsObject()
    {
        // A failed read leaves the field null, so each later call tries the file again until
        // setNewsObject stores a value.
        if(newsObject==null) {
            newsObject = load();
        }
        return newsObject;
    }

    public YoutubeVideoList getArticle(String id)
    {
        if(articles==null)
            return null;
        if(!articles.containsKey(id))
        {
            return null;
        }
        else
        {
            return (YoutubeVideoList)articles.get(id);
        }
    }

    public void setNewsObject(CouponList obj)
    {
        newsObject=obj;
        // Writes through on every set, including null.
        persist(newsObject);
    }
    public void addArticle(YoutubeVideoList obj)
    {
        // A later list with the same label replaces the earlier one.
        articles.put(obj.getLabel(), obj);
    }

    public void addAlbumPhotos(String name, ImageList obj)
    {
        albumPhotos.put(name, obj);
    }
    public ImageList getAlbumPhotos(String name)
    {
        if(albumPhotos==null)
            return null;
        if(!albumPhotos.containsKey(name))
        {
            return null;
        }
        else
        {
            return (ImageList)albumPhotos.get(name);
        }
    }
}
