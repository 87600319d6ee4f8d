/*
 * Resolves a GIF URL to a local file path. A cached file is returned at once; otherwise the URL
 * goes to a single background thread that downloads it. loadGif checks fileCache, and queueFile
 * pushes a GifToLoad onto the shared stack under that stack's lock, notifies the worker and starts
 * it on first use. The worker waits on the same stack, pops the newest request, downloads to a
 * temp file and renames it into the cache. It then calls the listener on the worker thread.
 * Subclasses supply the cache through createFileCache.
 */
package com.quavatro.cyvozo.common.fileloader;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.io.FileIO;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.common.audio.FileUtils2;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

public abstract class GifFileLoader
{

	/**
	 * 当前使用的FileCache
	 * */
	protected FileCache			fileCache;

	/**
	 * Gif下载线程
	 * */
	protected LoadThread		loadThread	= new LoadThread();

	/***
	 * 下载任务队列
	 */
	TaskQueue					taskQueue	= new TaskQueue();

	public interface LoadListener
	{

		/**
		 * 文件下载完毕回调
		 * */
		public void onGifLoaded(String path);
	}

	/**
	 * 根据url获取Gif，已缓存则直接回调，否则加入下载队列
	 * 
	 * @param url 地址
	 * */
	public void loadGif(String url, LoadListener fileLoadListener)
	{
		// A hit needs both a non-null File and an existing file on disk; anything else goes to the
		// download queue.
		File gifFile = fileCache.getFile(url);
		if (gifFile != null && gifFile.exists())
		{
			IKLog.debug("loadGif:gifFile:\u6587\u4ef6\u5df2\u7ecf\u5b58\u5728" + gifFile.getAbsolutePath());
			// On a hit the listener runs synchronously on the caller's thread, while downloaded
			// files are reported from the worker thread.
			if (fileLoadListener != null) fileLoadListener.onGifLoaded(gifFile.getAbsolutePath());
		}
		else
		{
			queueFile(url, fileLoadListener);
		}
	}

	private void queueFile(String url, LoadListener fileLoadListener)
	{
		try
		{
			// Removes queued requests for the same URL first, so only the newest listener for that
			// URL stays queued; a discarded listener is not called.
			taskQueue.clean(url);
			GifToLoad gifToLoad = new GifToLoad(url, fileLoadListener);
			// 交给下载线程处理
			synchronized (taskQueue.tasks)
			{
				taskQueue.tasks.push(gifToLoad);
				// The push and notifyAll share the stack's lock, which wakes the worker if it is
				// blocked in wait on that same object.
				taskQueue.tasks.notifyAll();
			}
			if (loadThread.getState() == Thread.State.NEW)
			{
				loadThread.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 创建FileCache
	 * 
	 * @param context 上下文
	 * */
	protected abstract FileCache createFileCache(Context context);

	/**
	 * 下载Gif到指定位置
	 * 
	 * @param url
	 * @return 下载后Gif的本地路径，失败时返回空串
	 * */
	private String downloadGif(String url)
	{
		// Bytes go to the temp file and are renamed to the cache name only after copyStream
		// returns, because a copy error throws and skips the rename.
		File tmpFilePath = fileCache.getTempFile(url);
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			URL imageUrl = new URL(url);
			conn = (HttpURLConnection) imageUrl.openConnection();
			// Connect and read each time out after 30000 ms, which is 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			is = conn.getInputStream();
			os = new FileOutputStream(tmpFilePath);
			copyStream(is, os);
			// Closed before the rename so every byte is flushed; the quiet close in finally then
			// handles the error paths.
			os.close();
			FileUtils2.renameInDirectory(fileCache.getCacheDir(), fileCache.getTempFileName(url), fileCache.getFileName(url), true);
			File gifFile = new File(fileCache.getCacheDir() + File.separator + fileCache.getFileName(url));
			return gifFile.getAbsolutePath();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(is);
			if (conn != null) conn.disconnect();
		}
		// Any failure yields an empty string, which the worker still passes to the listener.
		return "";
	}

	private static void copyStream(InputStream is, OutputStream os)
	{
		try
		{
			FileIO.copy(is, os);
		}
		catch (Exception e)
		{
			IKLog.error(e, "copyStream \u53d1\u751f\u5f02\u5e38");
			// Rethrowing lets downloadGif's catch skip the rename and return the empty path.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 下载Gif操作线程
	 * 
	 * */
	public class LoadThread extends Thread
	{
		protected LoadThread()
		{}

		@Override
		public void run()
		{
			try
			{
				do
				{
					synchronized (taskQueue.tasks)
					{
						if (taskQueue.tasks.size() == 0)
						{
							// Blocks only while the stack is empty; queueFile's notifyAll releases
							// it.
							taskQueue.tasks.wait();
						}
					}
					// Checked again after waking, so an empty stack just loops back to wait.
					if (taskQueue.tasks.size() != 0)
					{
						GifToLoad gifToLoad;
						synchronized (taskQueue.tasks)
						{
							// Stack pop takes the most recently pushed request, so newer requests
							// are served first.
							gifToLoad = taskQueue.tasks.pop();
						}
						// The download and callback run outside the lock, so callers can keep
						// queuing meanwhile.
						String gifLocalPath = downloadGif(gifToLoad.url);
						if (gifToLoad.fileLoadListener != null)
						{
							gifToLoad.fileLoadListener.onGifLoaded(gifLocalPath);
						}
					}
					
				} while (!Thread.interrupted());
			}
			catch (InterruptedException e)
			{
				// An interrupt during wait ends the loop, and with it the thread.
				e.printStackTrace();
			}
		}
	}

	private class TaskQueue
	{
		/**
		 * 下载队列
		 */
		private Stack<GifToLoad>	tasks	= new Stack<GifToLoad>();

		/**
		 * 移除队列中相同url的任务
		 */
		public void clean(String url)
		{
			synchronized (tasks)
			{
			if (tasks.size() > 0)
			{
				// j advances only when nothing is removed, because remove shifts later entries
				// down. For example, cleaning "a" from [a,b,a] removes index 0, leaving [b,a]; it
				// then steps past b and removes the last a.
				for (int j = 0; j < tasks.size();)
				{
					if (tasks.get(j) != null)
					{
						if (tasks.get(j).url.equals(url))
						{
							tasks.remove(j);
						}
						else
						{
							j++;
						}
					}
				}
			}
			}
		}
	}

	private class GifToLoad
	{
		public String									url					= "";
		public LoadListener fileLoadListener;

		public GifToLoad(String gifUrl, LoadListener listener)
		{
			url = gifUrl;
			fileLoadListener = listener;
		}
	}
}
