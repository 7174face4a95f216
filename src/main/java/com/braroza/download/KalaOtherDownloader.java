/*
 * Downloads one URL over HTTP into a ".tmp" file next to the target path and renames it to the
 * target when done, so an interrupted download can resume. Progress is stored per segment in the
 * "other_download_config" SharedPreferences under keys made from the MD5 of the URL plus "_" and
 * the segment index. startDownload gets the size if it is unknown, then either resumes or
 * recreates the temp file, builds segment records and starts a DownloadThread for each unfinished
 * one. Each worker sends a Range request, writes chunks while mState is DOWNLOADING, saves its
 * count after every chunk, and ends in onComplete. Status goes to an optional Handler as Message
 * codes: 0 progress, 1 complete, 2 paused, 3 cancelled, 5 started, 6 failure.
 */
package com.braroza.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.braroza.universal.utils.LogUtil;
import com.braroza.universal.utils.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载线程
 * 1. 主要记录下载的状态，何时下载完成，文件大小等
 * 2. 子线程处理下载， 每次下载update数据到表单
 */
public class KalaOtherDownloader {
    /**
     * Values for mState. The worker loop checks only DOWNLOADING. INIT is the initial value, and
     * no method of this class assigns WAITING.
     */
    public final static int INIT = 1;
    public final static int DOWNLOADING = 2;
    public final static int PAUSE = 3;
    public final static int WAITING = 4;
    public final static int CANCAL = 5;
    public final static int COMPLETE = 6;


    /**
     * 线程数
     */
    private static int threadSize = 12;

    /**
     * 线程数
     */
    public final static int threadCount = 1;

    /**
     * 界面更新间隔
     */
    private static long updateInterval = 2 * 1000;

    /**
     * 名称
     */
    private String mFileName;

    /**
     * 下载路径
     */
    private String mDownloadUrl;

    /**
     * 本地下载目录
     */
    private String mBasePath;
    /**
     * 本地下载地址
     */
    private String localfile;

    /**
     * Both stay null if the path or name passed to the constructor is null.
     */
    private File file = null;
    private File tempFile = null; //临时文件

    /**
     * Stays null when localfile is null. Then no progress is saved and initThreadInfos builds no
     * records.
     */
    private SharedPreferences mDownloadConfig;

    /**
     * 下载记录
     */
    private List<DownloadThreadInfo> threadInfos;

    /**
     * 该下载的handler
     */
    private Handler mHandler = null;

    /**
     * Written by the caller's thread (pause, cancel, setDownloadState) and read by the worker
     * before and after each chunk.
     */
    private int mState = INIT;

    /**
     * 0 means unknown, and startDownload then asks the server. The constructor keeps only a
     * positive size.
     */
    private int mFileSize = 0;

    /**
     * Shared by all workers so that the throttle on progress messages is global, not per thread.
     */
    private long mUpdateTime = 0;

    public KalaOtherDownloader( String backUrl, String filePath, String fileName, int fileSize, Context context, Handler handler ) {
        this.mDownloadUrl = backUrl;
        this.mFileName = fileName;
        this.mBasePath = filePath;
        this.mHandler = handler;
        if ( fileSize > 0 ) {
            this.mFileSize = fileSize;
        }

        // getFileName also creates the directory if it is missing.
        this.localfile = this.getFileName( filePath, fileName );
        if ( this.localfile != null ) {
            this.file = new File( localfile );
            this.tempFile = new File( getTmpName() );

            // Every instance uses the same preference file. The MD5 of the URL keeps their records
            // apart.
            this.mDownloadConfig = context.getSharedPreferences( "other_download_config", Context.MODE_PRIVATE );
        }
    }

    public KalaOtherDownloader( String backUrl, String filePath, String fileName, int fileSize, Context context ) {
        this( backUrl, filePath, fileName, fileSize, context, null );
    }

    /**
     * 取文件长度
     * @return
     */
    public int getFileSize() {
        return this.mFileSize;
    }

    /**
     * 取文件的状态
     * @return
     */
    public int getDownloadState() {
        return this.mState;
    }

    /**
     * 取文件下载地址
     * @return
     */
    public String getDownloadUrl() {
        return this.mDownloadUrl;
    }

    public String getFileName() {
        return this.mFileName;
    }

    public void setDownloadState( int state ) {
        this.mState = state;
    }


    /**
     * 取处理器
     * @return
     */
    public Handler getHander() {
        return this.mHandler;
    }

    /**
     * 设置处理器
     * @param handler
     */
    public void setHander( Handler handler ) {
        this.mHandler = handler;
    }

    public String getLocalfile() {
        return localfile;
    }

    /**
     *
     * @param filePath 文件下载路径
     * @param fileName 文件名称
     * @return
     */
    public static String getFileName( String filePath, String fileName ) {
        String file = null;
        if ( filePath != null && fileName != null ) {
            File dir = new File( filePath );
            if ( !dir.exists() ) {
                dir.mkdirs();
            }
            if ( filePath.endsWith( "/" ) ) {
                file = filePath + fileName;
            } else {
                file = filePath + "/" + fileName;
            }
            System.out.println( "filePath=" + file );
        }
        return file;
    }

    public String getTmpName() {
        return localfile + ".tmp";
    }

    /**
     * 暂停下载
     */
    public void pauseDownload() {
        // Only sets the flag. The worker stops at its next chunk, and onComplete sees the saved
        // total below the size, so the records survive and a later startDownload resumes.
        this.mState = KalaOtherDownloader.PAUSE;
        refreshUI( 2 );
        System.out.println( "暂停下载了*****" );
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        // Deletes the temp file, the progress records and the final file, in that order. A running
        // worker notices the state change at its next chunk.
        this.mState = KalaOtherDownloader.CANCAL;
        if ( tempFile != null ) {
            tempFile.delete();
        }
        removeConfigData();
        if ( file != null ) {
            file.delete();
        }
        refreshUI( 3 );
        System.out.println( "取消下载了*****" );

    }

    /**
     * 开始下载
     */
    public void startDownload() {

        // The size is fetched only while it is 0. A failed or unknown length (-1) goes to the
        // failure branch below with code 6.
        if ( this.mFileSize == 0 ) {
            this.mFileSize = initFileSize();  //获取要下载的文件的长度
            if ( mDownloadConfig != null ) {
                mDownloadConfig.edit().putInt( MD5.toMd5( mDownloadUrl ) + "_fileSize", this.mFileSize ).commit();
            }
        }
        if ( this.mFileSize > 0 ) {
            //文件首次下载或者重新下载
            if ( mDownloadConfig != null && mDownloadConfig.contains( MD5.toMd5( mDownloadUrl ) + "_0" ) ) {
                System.out.println( "文件存在二次断点下载" );
            } else {
                tempFile.delete();
                this.initTempFile();
                System.out.println( "首次或重新下载" );
            }
            initThreadInfos();
            System.out.println( "下载准备就绪" );
            mUpdateTime = System.currentTimeMillis();
            this.mState = KalaOtherDownloader.DOWNLOADING;
            refreshUI( 5 );
            for ( DownloadThreadInfo downlohreadInfo : threadInfos ) {
                boolean isFinished = false;
                // A segment is done when its saved count equals its inclusive span. For example,
                // 0..999 needs 1000 bytes.
                if ( downlohreadInfo.completeLength == downlohreadInfo.endPos - downlohreadInfo.startPos + 1 ) {
                    isFinished = true;
                }
                if ( isFinished ) {
                    System.out.println( "第" + downlohreadInfo.threadId + "线程已经完成" );
                    // Runs once for each finished segment. The rename happens only when the saved
                    // sum covers the whole file.
                    onComplete();
                } else {
                    new DownloadThread( downlohreadInfo ).start();
                    System.out.println( "第" + downlohreadInfo.threadId + "个线程:要下载的star:" + downlohreadInfo.startPos + " end:" + downlohreadInfo.endPos + " completeLength:" + downlohreadInfo.completeLength );
                }
            }
        } else {
            refreshUI( 6 );
            System.out.println( "下载失败" );
        }
    }

    /**
     * 初始化线程下载记录
     */
    private void initThreadInfos() {
        if ( mDownloadConfig != null ) {
            // With size 1000 and 3 segments, range is 333, giving 0..332, 333..665 and 666..999,
            // because the last segment takes the remainder. With threadCount 1 the single segment
            // is 0..999.
            int range = mFileSize / threadCount;
            threadInfos = new ArrayList<DownloadThreadInfo>();
            for ( int i = 0; i < threadCount; i++ ) {
                int start = i * range;
                int end;
                if ( i + 1 == threadCount ) {
                    end = mFileSize - 1;
                } else {
                    end = ( i + 1 ) * range - 1;
                }
                int completeLength = mDownloadConfig.getInt( MD5.toMd5( mDownloadUrl ) + "_" + i, 0 );
                DownloadThreadInfo downlohreadInfo = new DownloadThreadInfo( i, start, end, completeLength, mDownloadUrl );
                threadInfos.add( downlohreadInfo );
            }
        }
    }

    private HttpURLConnection getHttpConnetion( String downloadUrl ) throws IOException {
        URL url = new URL( downloadUrl );
        System.out.println( "url=" + downloadUrl );
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Only the connect timeout is set, so reads use the connection's default read timeout.
        con.setConnectTimeout( 8000 );
        con.setRequestMethod( "GET" );
        return con;
    }

    /**
     * 获取要下载的文件的长度
     * @return
     */
    private int initFileSize() {
        HttpURLConnection con = null;
        int fileSize = -1;
        try {
            con = this.getHttpConnetion( mDownloadUrl );
            // getContentLength makes the request and returns -1 when the server sends no length.
            // The body is never read, and disconnect below releases the connection.
            fileSize = con.getContentLength();
        } catch ( SocketTimeoutException e ) {
            refreshUI( 6 );
            System.out.println( "获取要下载的文件的长度失败" );
            e.printStackTrace();
        } catch ( IOException e ) {
            refreshUI( 6 );
            System.out.println( "获取要下载的文件的长度失败" );
            e.printStackTrace();
        }
        if ( con != null ) {
            con.disconnect();
        }
        return fileSize;
    }


    /**
     * 初始化文件
     */
    private void initTempFile() {
        try {
            System.out.println( "tempFile=" + tempFile );
            // When the target does not exist yet, localfile is rebuilt from mBasePath and
            // mFileName, which also recreates the directory if it was removed.
            File copyFile = new File( localfile );
            if ( copyFile.exists() ) {
                tempFile.createNewFile();
            } else {
                localfile = this.getFileName( mBasePath, mFileName );
                tempFile.createNewFile();
            }
            // Pre-sizing the file to mFileSize lets each worker seek to its own offset before any
            // earlier bytes exist.
            if ( mFileSize >= 0 ) {
                RandomAccessFile randomAccessFile = new RandomAccessFile( tempFile, "rwd" );
                randomAccessFile.setLength( mFileSize );
                randomAccessFile.close();
            }

        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the segment records but not the "<md5>_fileSize" entry.
     */
    public void removeConfigData() {
        if ( mDownloadConfig != null ) {
            SharedPreferences.Editor editor = mDownloadConfig.edit();
            for ( int i = 0; i < threadSize; i++ ) {
                editor.remove( MD5.toMd5( mDownloadUrl ) + "_" + i );
            }
            editor.commit();
        }
    }

    /**
     * 下载完成后删除记录
     */
    private void onComplete() {
        // Sums the saved counts rather than in-memory ones, so segments finished in an earlier
        // session count too. It also sends code 0 before deciding.
        int allCompleteSize = getAllCompleteSize();
        refreshUI( 0 );
        if ( allCompleteSize >= mFileSize ) {
            tempFile.renameTo( file );
            removeConfigData();
            this.mState = KalaOtherDownloader.COMPLETE;
            refreshUI( 1 );
            System.out.println( "下载完成*****" );
        } else {
            System.out.println( "下载线程暂停了" );
        }
    }

    /**
     * 查看所有已经下载的字节数
     * @return
     */
    public int getAllCompleteSize() {
        int allCompleteSize = 0;
        if ( mDownloadConfig != null ) {
            for ( int i = 0; i < threadCount; i++ ) {
                LogUtil.d( "getAllCompleteSize", "downloadUrl = " + mDownloadUrl );
                allCompleteSize += mDownloadConfig.getInt( MD5.toMd5( mDownloadUrl ) + "_" + i, 0 );
            }
        }
        return allCompleteSize;
    }

    /**
     * 查看所有已经下载的字节数
     * @return
     */
    public static int getAllCompleteSize( Context context, String downloadUrl ) {
        int allCompleteSize = 0;
        SharedPreferences mDownloadConfig = context.getSharedPreferences( "other_download_config", Context.MODE_PRIVATE );
        if ( mDownloadConfig != null ) {
            for ( int i = 0; i < threadCount; i++ ) {
                allCompleteSize += mDownloadConfig.getInt( MD5.toMd5( downloadUrl ) + "_" + i, 0 );
            }
        }
        return allCompleteSize;
    }

    /**
     * 更新界面
     * @param state
     */
    private void refreshUI( int state ) {
        // The log line reads the preferences on every call. msg.obj lets the handler tell
        // downloaders apart.
        System.out.println( "更新Ui：" + state + " 完成：" + getAllCompleteSize() );
        if ( mHandler != null ) {
            Message msg = Message.obtain();
            msg.what = state;
            msg.obj = this;
            mHandler.sendMessage( msg );
        }
    }

    /**
     * Downloads one segment into the shared temp file, starting after the bytes already saved for
     * it.
     */
    public class DownloadThread extends Thread {
        /**
         * 当前下载线程ID
         */
        private final int threadId;

        /**
         * 开始位置
         */
        private final int startPos;

        /**
         * 结束位置
         */
        private final int endPos;


        /**
         * 已完成长度
         */
        private int completeLength;

        /**
         * completeLength starts at the saved count and becomes the resume offset within the
         * segment.
         */
        public DownloadThread( DownloadThreadInfo downlohreadInfo ) {
            this.threadId = downlohreadInfo.threadId;
            this.startPos = downlohreadInfo.startPos;
            this.endPos = downlohreadInfo.endPos;
            this.completeLength = downlohreadInfo.completeLength;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            RandomAccessFile tempFileRandom = null;
            InputStream is = null;
            try {
                con = getHttpConnetion( mDownloadUrl );
                // For start 0, completeLength 400 and end 999, this is "bytes=400-999".
                String Range = "bytes=" + ( startPos + completeLength ) + "-" + endPos;
                con.setRequestProperty( "Range", Range );
                ///从哪里开始读 把文件视为一个数组
                //rwd 可读可写
                tempFileRandom = new RandomAccessFile( getTmpName(), "rwd" );
                //设置从某个位置开始写
                tempFileRandom.seek( startPos + completeLength );
                //取到流
                is = con.getInputStream();
                byte[] bit = new byte[1024 * 4];
                // A 200 reply instead of 206 means the server ignored Range and sends the file
                // from byte 0. The loop then discards startPos + completeLength bytes, for example
                // 400, in reads of at most 4096 bytes, so the writes stay aligned with the seek.
                if ( con.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                    // 服务器不支持range时跳过已下载部分
                    int skip = startPos + completeLength;
                    while ( skip > 0 ) {
                        int n = is.read( bit, 0, Math.min( bit.length, skip ) );
                        if ( n == -1 ) {
                            throw new IOException( "unexpected end of stream" );
                        }
                        skip -= n;
                    }
                }
                int len = 0;
                // The state is tested after each read. A chunk read just as the download is paused
                // is neither written nor counted, so the next resume requests it again.
                while ( ( len = is.read( bit ) ) != -1 && mState == DOWNLOADING ) {
                    tempFileRandom.write( bit, 0, len );
                    completeLength += len;
                    // commit writes synchronously after every chunk, so a crash loses at most one
                    // chunk of progress.
                    mDownloadConfig.edit().putInt( MD5.toMd5( mDownloadUrl ) + "_" + threadId, completeLength ).commit();
                    //计算更新时间
                    long time = System.currentTimeMillis();
                    if ( ( time - mUpdateTime ) > updateInterval ) {
                        //更新瞬态
                        if ( mState == DOWNLOADING ) {
                            // Checked again because pause or cancel may have changed the state
                            // during the write.
                            refreshUI( 0 );
                        }
                        //重置更新时间
                        mUpdateTime = time;
                    }

                    try {
                        // The 20 ms sleep caps throughput at about 4096 bytes per 20 ms, roughly
                        // 200 KB/s per worker.
                        Thread.sleep( 20 );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    }
                }

                //如果是正常完成的，走下边的逻辑
                onComplete();
            } catch ( Exception e ) {
                // On any error the records are removed, so the next startDownload finds no "_0"
                // record and starts again from an empty temp file.
                mState = KalaOtherDownloader.PAUSE;
                refreshUI( 6 );
                removeConfigData();
                e.printStackTrace();
            } finally {
                // Closes the stream, then the file, then the connection. Errors from closing are
                // only printed.
                try {
                    if ( is != null ) {
                        is.close();
                    }
                    if ( tempFileRandom != null ) {
                        tempFileRandom.close();
                    }
                    if ( con != null ) {
                        con.disconnect();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            }
        }
    }

}
