/*
 * Reads images out of a packed archive: open builds an in-memory level/block/image index from the
 * .data and .sko files beside a base path. loadImage or loadImageByPath then maps an index triple
 * to a byte range in the .pack file, or in numbered .partN.pack files when no .pack exists, and
 * optionally XOR-decodes it before decoding it as a Bitmap. The index, file handles, XOR settings
 * and offset mode belong to one shared instance. open must succeed before loading, and close
 * resets everything.
 */
package com.garnovex.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GraphicUnpack {

    class IndexEntry {
        public long length=0;
        public long offset=0;
    };

    /**
     * Keyed first by the level id read from the data file, then by the 0-based block number within
     * that level; each value is that block's image entries.
     */
    Map<Integer, Map<Integer, ArrayList<IndexEntry>>> index = new HashMap<Integer, Map<Integer, ArrayList<IndexEntry>>>();
    RandomAccessFile        packFile=null;
    class PartFile {
        RandomAccessFile        file=null;
    };
    /**
     * Opened as .part1.pack, .part2.pack and so on, only when the single .pack file is absent.
     */
    ArrayList<PartFile>     partFiles = new ArrayList<PartFile>();
    /**
     * Stays open after open only in offest_sko mode, so that loadImage can read each image's
     * record on demand.
     */
    RandomAccessFile                 skoFile=null;

    private boolean         scrambled=false;
    private int             xorKey = 0;

    public static int version = 101;

    public enum offest_mode{
        offest_common,// 打开时从sko文件读取全部图片的offset
        offest_sko   // 加载图片时从sko文件读取其offset
    };
    private offest_mode offsetMode = offest_mode.offest_common;

    /**
     * Reverses byte order to turn little-endian ints into Java ints, e.g. 0x01020304 becomes
     * 0x04030201; each byte is widened as unsigned so sign bits do not spill into higher bytes.
     */
    private int swapBytes(int n){
        byte[] data = new byte[4];
        byte[] b = new byte[4];
        int out = 0;
        for(int i=0; i<4; ++i)
            data[i] = (byte)(n >> ((3-i)*8));
        for(int i=0; i<4; ++i) {
            b[i] = data[3-i];
            int temp = b[i] < 0 ? b[i]+256 : b[i];
            out += temp << ((3-i)*8);
        }

        return out;
    }
    /**
     * XORs only the even-index bytes with the key's low byte, in place. With key 0x1234, byte 0
     * becomes byte0 ^ 0x34 and byte 1 is unchanged.
     */
    private void xorDecode(byte[] data){
        if(data==null) return;
        for(int i=0; i<data.length; ++i)
            if(i%2==0 ) data[i] ^= (byte)this.xorKey;
    }
    /**
     * Returns null without reading when the range is negative, exceeds int size, or does not fit
     * inside the pack file or inside any part file.
     */
    private Bitmap readBitmap(long offset, long length) throws IOException{
        if( offset<0 || length<0 || length>Integer.MAX_VALUE ) return null;
        if( packFile!=null ) {
            if( length > packFile.length() - offset ) return null;
        }else{
            boolean inRange = false;
            for (PartFile partFile : partFiles) {
                long partLength = partFile.file.length();
                if( offset<partLength && length<=partLength-offset ) inRange = true;
            }
            if( !inRange ) return null;
        }
        byte[] data = new byte[Long.valueOf(length).intValue()];
        if( packFile!=null ) {
            packFile.seek(offset);
            packFile.read(data, 0, Long.valueOf(length).intValue());
        }else{
            for (PartFile partFile : partFiles) {
                if( offset>=0 && offset<0+partFile.file.length() ) {
                    partFile.file.seek(offset-0);
                    partFile.file.read(data, 0, Long.valueOf(length).intValue());
                }
            }
        }
        if(scrambled) xorDecode(data);
        return BitmapFactory.decodeByteArray(data, 0, Long.valueOf(length).intValue());
    }

    /**
     * Reads 8 bytes at the current sko position as little-endian, with buffer[0] the lowest byte.
     * Returns 0 when no sko file is open or the read fails, which is the same as a real zero.
     */
    private long readLong() {
        if(this.skoFile==null) return 0;
        byte[] buffer = new byte[8];
        byte[] b = new byte[8];

        try {
            this.skoFile.read(buffer, 0, 8);
        } catch (IOException e) {
            return 0;
        }
        long out = 0;
        for(int i=0; i<8; ++i) {
            b[i] = buffer[7-i];
            long temp = b[i] < 0 ? b[i]+256 : b[i];
            out += temp << ((7-i)*8);
        }
        return out;
    }
    /**
     * Stops at the first part number that is missing or cannot be opened, so any gap in the
     * numbering ends the list.
     */
    private void openParts(String filename) {
        partFiles.clear();
        int partID = 1;
        while(true) {
            File part = new File(String.format("%s.part%d.pack", filename, partID++));
            if(!part.exists()) break;
            PartFile partFile=new PartFile();
            try {
                partFile.file = new RandomAccessFile(part, "r");
            } catch (FileNotFoundException e) {
                break;
            }
            partFiles.add(partFile);
        }
    }

    private static GraphicUnpack         instance=null;
    public static GraphicUnpack getInstance(){
        if(instance==null){
            instance=new GraphicUnpack();
        }
        return instance;
    }
    private GraphicUnpack(){

    }
    protected void finalize(){
        close();
    }
    /**
     * In offest_common mode the entry comes from the in-memory index. In offest_sko mode the
     * block's single entry holds the image count in length and a table start in offset, and a
     * 16-byte record (length, then offset) is read at offset + imageIndex*16. Out-of-range indices
     * give null.
     */
    public Bitmap loadImage(int levelIndex, int blockIndex, int imageIndex) throws IOException {
        if(levelIndex<0 || blockIndex<0 || imageIndex<0) return null;
        Map<Integer, ArrayList<IndexEntry>> level = index.get(levelIndex);
        if(level ==null) return null;
        ArrayList<IndexEntry> block = level.get(blockIndex);
        if(block==null) return null;
        long length = 0;
        long offset=0;
        if( this.offsetMode == offest_mode.offest_common ){
            if( imageIndex>= block.size() ) return null;
            length = block.get(imageIndex).length;
            offset = block.get(imageIndex).offset;
        }else if( this.offsetMode == offest_mode.offest_sko ){
            if( block.size()!=1 ) return null;
            if( imageIndex >= block.get(0).length ) return null;
            long offsetSko = block.get(0).offset + imageIndex*16;
            if(offsetSko>=this.skoFile.length()) return null;
            this.skoFile.seek(offsetSko);
            length = readLong();
            offset = readLong();
        }
        return readBitmap(offset, length);
    }

    public void setXor(boolean isScrambled, int key){
        this.scrambled = isScrambled;
        this.xorKey = key;
    }

    /**
     * Needs path.data and path.sko, plus path.pack or at least one part file. close() runs first
     * so a reopened archive never mixes with the old index.
     */
    public boolean open(String path) throws IOException {
        if(path.isEmpty()) return false;
        close();
        File pack  = new File(path+".pack");
        File data  = new File(path+".data");
        File sko  = new File(path+".sko");
        if (!data.exists() || !sko.exists()) return false;
        if(!pack.exists()){
            openParts(path);
            if(partFiles.size()==0) return false;
        }

        FileInputStream is = new FileInputStream(data);
        try {
        DataInputStream dis = new DataInputStream(is);
        if(pack.exists())
            packFile = new RandomAccessFile(pack, "r");
        skoFile = new RandomAccessFile(sko, "r");
        long dataLen = data.length();
        // The big-endian reads are byte-swapped, so the data file is little-endian: a level count,
        // then per level its id and block count, then per block its image count.
        int levels = swapBytes(dis.readInt());
        for(int i=0; i<levels; ++i){
            int level = swapBytes(dis.readInt());
            int blocks = swapBytes(dis.readInt());
            Map<Integer, ArrayList<IndexEntry>> blockLevel = new HashMap<Integer, ArrayList<IndexEntry>>();
            for(int j=0; j<blocks; ++j){
                int indexCount = swapBytes(dis.readInt());
                ArrayList<IndexEntry> indexList = new ArrayList<IndexEntry>();
                // Here the length/offset pairs are read in sequence from the start of the sko
                // file, not from the data file, so the sko records must follow the same
                // level/block/image order.
                if( this.offsetMode == offest_mode.offest_common ) {
                    for (int k = 0; k < indexCount; ++k) {
                        IndexEntry entry = new IndexEntry();
                        entry.length = readLong();
                        entry.offset = readLong();
                        indexList.add(entry);
                    }
                }else if( this.offsetMode == offest_mode.offest_sko ){
                    IndexEntry entry = new IndexEntry();
                    entry.length = indexCount;
                    entry.offset = 0;
                }
                blockLevel.put(j, indexList);
            }
            index.put(level, blockLevel);
        }
        if( this.offsetMode == offest_mode.offest_common ) {
            // 关闭sko文件
            if (skoFile != null)
                skoFile.close();
            skoFile = null;
        }
        } finally {
            is.close();
        }

        return true;
    }

    /**
     * "3/12/7" or "3\12\7" means level 3, block 12, image 7, and anything without exactly three
     * non-empty parts gives null. A non-numeric part throws NumberFormatException to the caller,
     * while read errors are printed and give null.
     */
    public Bitmap loadImageByPath(String filename){
        if(filename==null) return null;
        if(filename.isEmpty()) return null;
        filename = filename.replace("\\","/");
        String[] split = filename.split("/");
        if(split.length!=3) return null;
        for(String substr : split){
            if(substr==null) return null;
            if(substr.isEmpty()) return null;
        }
        int levelIndex=Integer.valueOf(split[0]);
        int blockIndex=Integer.valueOf(split[1]);
        int imageIndex=Integer.valueOf(split[2]);
        try {
            return  loadImage(levelIndex, blockIndex, imageIndex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void close(){
        try {
            if(packFile!=null) packFile.close();
            if(skoFile!=null) skoFile.close();
            for (PartFile partFile : partFiles) partFile.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        index.clear();
        packFile=null;
        skoFile=null;
        partFiles.clear();
    }

}
