/*
 * Sends multipart uploads and file downloads through OkHttp and reports the outcome through
 * RequestCallback. upload and download check an options map, append its params to the url and hand
 * off to uploads or downloadFile. Those build a fresh client, enqueue the call and register it in
 * callMap under both a generated tag and the final url. The enqueued callbacks run on OkHttp's
 * threads and drop both keys when the call ends, while cancel finds a call by either key. A failed
 * check is reported through onError and ends the method early.
 */
package com.dalvomex.hap.plugin.android.filetransfer;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <pre>
 *
 * Describe: 文件传输类，自带进度条显示接口
 * </pre>
 */
public class FileTransfer
{

	/**
	 * No setup is done here; callMap stays null until the first addCall, and getCall and
	 * removeCall treat a null map as empty.
	 */
	public FileTransfer()
	{
	}

	/* 请求结果回调  */
	private static final int REQUEST_CALLBACK = 3;

	/* 日志标签 */
	private static final String LOG_TAG = FileTransfer.class.getName();

	/* 集合，在请求开始的时候添加tag对应的Call进来，在请求结束的时候删除之。 */
	private Map<Object, Call> callMap;

	/**
	 * 取消当前tag的请求
	 *
	 * @param tag
	 * @param requestCallBack 
	 */
	public void cancel(String tag, RequestCallback requestCallBack)
	{
		// A null or empty tag is reported through onError before the map is touched.
		if (TextUtils.isEmpty(tag))
		{
			Exception t = new IllegalArgumentException("[FileTransfer]cancel参数不合格！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
			return;
		}

		Call call = getCall(tag);
		if (call != null)
		{
			// Only the given key is removed here; the other key for the same call is cleared when
			// OkHttp reports the cancelled call through onFailure.
			removeCall(tag);
			call.cancel();
		}

		// Success is reported even when no call was found for the tag, e.g. for a call that has
		// already finished.
		if (requestCallBack != null)
		{
			requestCallBack.onSuccess("取消请求成功");
		}
		Logger.getLogger(LOG_TAG).info("取消请求成功");

	}

	/**
	 * 上传文件
	 *
	 * @param options              formData上的参数，<code>HashMap</code>类型
	 *                             @see{url:必需参数。通常是一个http地址。,attachName:非必需参数，默认为myfiles。对应后台接收文件的字段名称。,filePath:必需参数，<code>String</code>或者
	 *                             <code>List</code>类型。对应上传文件的路径。,params:非必需参数。HashMap类型数据,以格式化后的key=value&key1=value2的形式凭接在URL后面。,
	 *                             header:非必需参数。以key:value,key1:value2的形式赋值。} <br>
	 * @param requestCallBack      请求回调。{@link com.dalvomex.hap.plugin.android.filetransfer.RequestCallback}
	 * @param progressRequestListener
	 *                             请求进度回调 @see {@link ProgressRequestListener}
	 */
	public void upload(Map options, RequestCallback requestCallBack, ProgressRequestListener progressRequestListener)
	{
		if (options == null)
		{
			Exception t = new IllegalArgumentException("[FileTransfer]upload参数不合格！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
			return;
		}
		// Values are cast without type checks, so url and attachName must be Strings, and params
		// and header must be Maps when present.
		String url = (String) options.get("url");
		List<File> files = new ArrayList<>();
		String attachName = (String) options.get("attachName");
		Map params = (Map) options.get("params");
		Map header = (Map) options.get("header");

		Object obj = options.get("filePath");
		if (obj == null)
		{
			Exception t = new IllegalArgumentException("[FileTransfer]upload参数中没有filePath，请检查！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
			return;
		}
		// 字符串
		if (obj instanceof String && !TextUtils.isEmpty((String) obj))
		{
			try
			{
				// getFile resolves the path and throws when the file is missing; that exception
				// ends the upload through onError.
				files.add(getFile((String) obj));
			} catch (FileNotFoundException e)
			{
				if (requestCallBack != null)
				{
					requestCallBack.onError(e);
				}
				return;
			}

		}// 字符串数组
		else if (obj instanceof List && ((List) obj).size() != 0)
		{
			// Every element must be a non-empty String naming an existing file; the first bad
			// element aborts the whole upload, so no partial list is sent.
			List list = (List) obj;
			for (Object o : list)
			{
				if (o != null && o instanceof String && !TextUtils.isEmpty((String) o))
				{
					try
					{
						files.add(getFile((String) o));
					} catch (FileNotFoundException e)
					{
						if (requestCallBack != null)
						{
							requestCallBack.onError(e);
						}
						return;
					}
				} else
				{
					Exception t = new IllegalArgumentException("[FileTransfer]upload参数filePath不合法，请检查！");
					if (requestCallBack != null)
					{
						requestCallBack.onError(t);
					}
					Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
					return;
				}
			}
		} else
		{
			// An empty string, an empty list or any other type for filePath ends up here.
			Exception t = new IllegalArgumentException("[FileTransfer]upload参数filePath不合法，请检查！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
			return;
		}
		// The url is checked only after the files, so when both the url and a file are missing,
		// the file error is reported first.
		if (TextUtils.isEmpty(url))
		{
			Exception t = new IllegalArgumentException("[FileTransfer]upload参数中没有url，请检查！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
			return;
		} else
		{
			if (TextUtils.isEmpty(attachName))
			{
				// Default multipart field name used when the caller gives none.
				attachName = "myfiles";
			}
			url = apendParamsOnUrl(url, params);
		}
		uploads(url, attachName, files, header, requestCallBack, progressRequestListener);

	}

	private File getFile(String path) throws FileNotFoundException
	{
		File file;
		// A path that starts with the separator is used as is; any other path is resolved under
		// the external storage directory, e.g. "DCIM/a.jpg" becomes <external storage>/DCIM/a.jpg.
		if (path.startsWith(File.separator))
		{
			file = new File(path);
		} else
		{
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			file = new File(externalStorageDirectory, path);
		}
		// The exception is logged here and rethrown so that upload can report it through onError
		// before any request is built.
		if (!file.exists())
		{
			FileNotFoundException t = new FileNotFoundException(String.format("[FileTransfer]upload没有此文件[%s]，请检查", file.getAbsolutePath()));
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", t);
			throw t;
		}
		return file;
	}

	/**
	 * 上传
	 *
	 * @param url        http地址
	 * @param attachName 属性名称，文件数据
	 * @param files      文件
	 * @param requestCallBack
	 *                   请求回调。{@link com.dalvomex.hap.plugin.android.filetransfer.RequestCallback}
	 * @param progressRequestListener
	 *                   进度回调。 @see{@link ProgressRequestListener}
	 */
	private void uploads(String url, String attachName, List<File> files, Map header, final RequestCallback requestCallBack, final ProgressRequestListener progressRequestListener)
	{
		// Each file becomes its own part under the same field name. The null media type leaves the
		// parts without a Content-Type.
		MultipartBody.Builder builder = new MultipartBody.Builder();
		for (File file : files)
		{
			builder.addFormDataPart(attachName, file.getName(), RequestBody.create(null, file));
		}
		RequestBody requestBody = builder.build();
		// The progress listener wraps the whole multipart body rather than each part.
		ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, progressRequestListener);
		Request.Builder headerBuilder = new Request.Builder();
		if (header != null && !header.isEmpty())
		{
			// Headers.of turns the caller's map into request headers, so the map must hold String
			// names and values.
			Headers headers = Headers.of(header);
			headerBuilder.headers(headers);
		}

		String tag = createTag(url);
		Request request = headerBuilder.url(url).tag(tag).post(progressRequestBody).build();
		// A new client is built for each transfer, so connection pools are not shared between
		// transfers.
		OkHttpClient client = getOkHttpClientBuilder().build();

		Call call = client.newCall(request);
		// Both keys are registered so that cancel works with either the tag reported through onTag
		// or the url. Two transfers to the same url share the url key, and the later one replaces
		// the earlier one in the map.
		addCall(tag, call);
		addCall(url, call);
		if (requestCallBack != null)
		{
			requestCallBack.onTag(tag);
		}
		// enqueue runs the request on OkHttp's dispatcher threads, and both callbacks below run
		// there, not on the caller's thread.
		call.enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				if (requestCallBack != null)
				{
					requestCallBack.onError(e);
				}
				// Both keys are dropped so that the map does not keep finished calls.
				removeCall(call.request().tag());
				removeCall(url);

				Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				try
				{
					// The body string is read before the status check; any status outside 200–299
					// becomes an IOException, which the catch below reports.
					String body = response.body().string();
					if (!response.isSuccessful())
					{
						throw new IOException("code:" + response.code() + ", message:" + response.message());
					}
					if (requestCallBack != null)
					{
						requestCallBack.onSuccess(body);
					}
					removeCall(call.request().tag());
					removeCall(url);
					Logger.getLogger(LOG_TAG).info("上传成功");
				} catch (IOException e)
				{
					if (requestCallBack != null)
					{
						requestCallBack.onError(e);
					}
					Logger.getLogger(LOG_TAG).throwing("FileTransfer", "upload", e);
				} finally
				{
					// The finally block clears both keys on every path, including the error path.
					removeCall(call.request().tag());
					removeCall(url);
				}

			}
		});

	}

	/**
	 * 下载文件
	 *
	 * @param options                  文件下载相关参数 {url:http地址,filePath:文件下载到的路径,params:附加在url上面的参数,header:下载时header}
	 * @param requestCallBack
	 *                                 请求结果回调。{@link com.dalvomex.hap.plugin.android.filetransfer.RequestCallback}
	 * @param progressResponseListener
	 *                                 下载进度回调。{@link com.dalvomex.hap.plugin.android.filetransfer.ProgressResponseListener }
	 */
	public void download(Map options, RequestCallback requestCallBack, ProgressResponseListener progressResponseListener)
	{
		// download checks options and then url; a missing filePath falls back to a path derived
		// from the url.
		if (options == null)
		{
			Exception t = new IllegalArgumentException("[FileTransfer]download参数不合格！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
			return;
		}
		String url = (String) options.get("url");
		String filePath = (String) options.get("filePath");
		File tofile;
		Map header = (Map) options.get("header");
		Map params = (Map) options.get("params");

		if (TextUtils.isEmpty(url))
		{
			Exception t = new IllegalArgumentException("[FileTransfer]download参数中没有url！");
			if (requestCallBack != null)
			{
				requestCallBack.onError(t);
			}
			Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", t);
			return;
		} else if (TextUtils.isEmpty(filePath))
		{
			String name = url.substring(url.lastIndexOf("/"));
			tofile = new File(Environment.getExternalStorageDirectory(), "hapDownload" + File.separator + name);
		} else
		{
			tofile = new File(filePath);
		}

		// Missing parent directories are created before the request is sent, so saveFile can open
		// its temporary file next to the target.
		File parentFile = tofile.getParentFile();
		if (parentFile != null && !parentFile.exists())
		{
			parentFile.mkdirs();
		}
		if (header == null)
		{
			header = new HashMap();
		}
		// When the caller passes a header map, this entry is put into that same map. Setting
		// Accept-Encoding stops OkHttp from asking for gzip on its own, so the body arrives
		// uncompressed.
		header.put("Accept-Encoding", "identity");
		url = apendParamsOnUrl(url, params);
		downloadFile(url, tofile, header, requestCallBack, progressResponseListener);

	}

	/**
	 * 下载文件
	 *
	 * @param url      下载文件的url
	 * @param file     下载之后的文件对象
	 * @param header   下载时候的header
	 * @param requestCallBack
	 *                 请求回调，@see{@link com.dalvomex.hap.plugin.android.filetransfer.RequestCallback}
	 * @param progressResponseListener
	 *                 下载文件时的进度监听器。@see{@link ProgressResponseListener}
	 */
	private void downloadFile(final String url, final File file, Map header, final RequestCallback requestCallBack, final ProgressResponseListener progressResponseListener)
	{
		final OkHttpClient.Builder okHttpClientBuilder = getOkHttpClientBuilder();
		// The interceptor replaces the response body with a ProgressResponseBody holding the
		// listener, so saveFile reads through that wrapper.
		okHttpClientBuilder.addInterceptor(new Interceptor()
		{
			@Override
			public Response intercept(Chain chain) throws IOException
			{
				Response originalResponse = chain.proceed(chain.request());
				//包装响应体并返回
				return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), progressResponseListener)).build();
			}
		});
		OkHttpClient client = okHttpClientBuilder.build();
		Request.Builder builder = new Request.Builder();
		if (header != null && !header.isEmpty())
		{
			Headers headers = Headers.of(header);
			builder.headers(headers);
		}
		String tag = createTag(url);
		Request request = builder.url(url).tag(tag).build();
		Call call = client.newCall(request);
		addCall(tag, call);
		addCall(url, call);
		if (requestCallBack != null)
		{
			requestCallBack.onTag(tag);
		}
		call.enqueue(new Callback()
		{

			@Override
			public void onFailure(Call call, IOException e)
			{
				if (requestCallBack != null)
				{
					requestCallBack.onError(e);
				}

				removeCall(call.request().tag());
				removeCall(url);

				Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{

				try
				{
					int code = response.code();
					// Only status 200 counts as success; any other code, including other 2xx
					// codes, is reported through onError with the code and message.
					if (code == 200)
					{
						InputStream inputStream = response.body().byteStream();
						// saveFile closes the stream. If it throws, the target file is left
						// unchanged and the catch reports the error.
						saveFile(inputStream, file);

						if (requestCallBack != null)
						{
							requestCallBack.onSuccess(file.getAbsolutePath());
						}
						Logger.getLogger(LOG_TAG).info(String.format("[FileTransfer]文件[%s]下载成功", file.getAbsolutePath()));

					} else
					{
						String message = response.message();
						IOException e = new IOException("code:" + code + ", message:" + message);
						if (requestCallBack != null)
						{
							requestCallBack.onError(e);
						}
						Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
					}
				} catch (IOException e)
				{
					if (requestCallBack != null)
					{
						requestCallBack.onError(e);
					}
					Logger.getLogger(LOG_TAG).throwing("FileTransfer", "download", e);
				} finally
				{
					// Both keys are removed whether the save succeeded or failed.
					removeCall(call.request().tag());
					removeCall(url);
				}

			}
		});
	}

	/**
	 * 保存文件到file中
	 *
	 * @param is     文件输入流
	 * @param file   保存的文件对象
	 */
	private void saveFile(InputStream is, File file) throws IOException
	{
		// Data is written to a sibling file with ".download" appended, e.g. a.zip.download, and is
		// renamed onto the target only after the whole stream has been written.
		File tempFile = new File(file.getAbsolutePath() + ".download");
		// The stream is read in chunks of READ_BUF_BYTE_LENGTH bytes, which is 2048.
		byte[] buff = new byte[RequestContant.READ_BUF_BYTE_LENGTH];
		FileOutputStream fos = null;
		boolean isDownLoaded = false;

		try
		{
			fos = new FileOutputStream(tempFile);
			int len;
			while (true)
			{
				len = is.read(buff);
				if (len == -1)
					break;
				fos.write(buff, 0, len);
			}
			fos.flush();
			isDownLoaded = true;
		} finally
		{
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
			// isDownLoaded is set only after the loop and the flush finish, so an exception while
			// reading or writing skips the rename and leaves the temporary file behind.
			if (isDownLoaded)
			{
				tempFile.renameTo(file);
			}
		}
	}

	/**
	 * 返回OkHttpClient的Builder，以供修改
	 *
	 * @return OkHttpClient的Builder
	 */
	@NonNull
	private OkHttpClient.Builder getOkHttpClientBuilder()
	{
		// Each caller gets a fresh builder, so downloadFile can add its interceptor without
		// affecting uploads. The RequestContant timeout values are taken as seconds.
		return new OkHttpClient.Builder()
				.connectTimeout(RequestContant.CLIENT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(RequestContant.CLIENT_WRITE_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(RequestContant.CLIENT_READ_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * 添加 tag 对应的 Call对象
	 *
	 * @param tag
	 * @param call
	 */
	private synchronized void addCall(Object tag, Call call)
	{

		// The map is created lazily. All three accessors synchronize on this instance because the
		// enqueued callbacks call removeCall from OkHttp threads.
		if (callMap == null)
			callMap = new HashMap<>();
		// put replaces any Call already stored under the same key.
		callMap.put(tag, call);

	}

	/**
	 * 删除tag对应的call
	 *
	 * @param tag
	 */
	private synchronized void removeCall(Object tag)
	{
		if (callMap != null)
			callMap.remove(tag);
	}

	/**
	 * 获得tag对应的Call
	 *
	 * @param tag
	 * @return
	 */
	private synchronized Call getCall(Object tag)
	{
		return callMap != null ? callMap.get(tag) : null;
	}

	/**
	 * 创建一个标识
	 *
	 * @param url URL字符串
	 * @return 对应url的唯一标识
	 */
	private String createTag(String url)
	{
		return url + "_" + new Date().getTime();
	}

	/**
	 * 将参数拼接在URL后面
	 *
	 * @param url    http地址
	 * @param params 参数的键值对
	 * @return 赋值后的URL
	 */
	private String apendParamsOnUrl(String url, Map params)
	{
		if (params != null && params.size() > 0)
		{
			Set<String> keySet = params.keySet();
			for (String key : keySet)
			{
				if (url.indexOf("?") == -1)
				{
					url = url.concat("?" + key + "=" + params.get(key));
					continue;
				}
				url = url.concat("&" + key + "=" + params.get(key));
			}
		}
		return changeExceptionChart(url);
	}

	/**
	 * 转换异常字符
	 *
	 * @param url
	 *
	 * @return
	 */
	private String changeExceptionChart(String url)
	{
		return url != null ? url.replaceAll(" ", "%20") : url;
	}

}
