package com.calmeto.android.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceDrawables
{

    private static ResourceDrawables instance = null;

    public static ResourceDrawables getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceDrawables();
        }
        return instance;
    }


    public ResourceDrawables()
    {

    }

    /**
     * data.bin holds one leading int, then blocks that each start with an int length. id is the
     * zero-based block index: id 2 skips the header and two blocks, then reads the third. Returns
     * null on any exception; the stream is closed either way.
     */
    public final Bitmap loadBitmap(int id)
    {
        DataInputStream dis = null;
        try
        {
            dis = new DataInputStream(getClass()
                    .getResourceAsStream("res/drawable/data.bin"));
            // 跳过无用信息
            dis.readInt();
            // 跳到相应位置
            for (int i = 0; i < id; i++)
            {
                // 跳到下一个图纸信息块
                dis.skipBytes(dis.readInt());

            }
            // 读取数据长度
            int len = dis.readInt();
            byte[] buf = new byte[len];
            dis.readFully(buf);
            dis.close();
            return BitmapFactory.decodeByteArray(buf, 0, buf.length);
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                if (dis != null)
                    dis.close();
            }
            catch (IOException e)
            {
            }
        }
        return null;
    }

    public final Drawable getDrawable(Context context, int id)
    {
        Drawable bitmapDrawable = null;
        // -1 means no image.
        if (id == -1)
        {
            return null;
        }
        Bitmap bit = loadBitmap(id);
        bitmapDrawable = new BitmapDrawable(context.getResources(), bit);
        return bitmapDrawable;
    }

    public final NinePatchDrawable getNinePatchDrawable(int id)
    {
        NinePatchDrawable bitmapDrawable = null;
        if (id == -1)
        {
            return null;
        }
        Bitmap bit = loadBitmap(id);
        byte[] data = bit == null ? null : bit.getNinePatchChunk();
        // No image, or one without a valid nine-patch chunk, gives no drawable, as -1 does.
        if (!NinePatch.isNinePatchChunk(data))
        {
            return null;
        }
        bitmapDrawable = new NinePatchDrawable(bit, data, new Rect(), null);
        return bitmapDrawable;
    }
}
