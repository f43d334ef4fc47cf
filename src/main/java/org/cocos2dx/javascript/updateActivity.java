/*
 * Runs a resumable hot update before the game starts. onCreate settles the local version from the
 * bundled and stored version manifests, then fetches the remote one. Worker threads hand results
 * back through handler as code 101 (version text), 102 (remote project manifest) or 103
 * (downloaded bytes). When the remote version is higher, the asset lists are compared by md5 and
 * the differences are saved as tmpupdate.json. Files are then fetched one at a time; each is
 * verified, written and struck from that list. Once the list is empty, the new manifests replace
 * the old ones and AppActivity is launched.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import b.a.a.a.b.c.f;
import b.a.a.a.i.b.k;
import b.a.a.a.p.g;
import b.a.a.a.s;

import com.jc.jilech.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class updateActivity extends Activity {

	/**
	 * Baseline version compared with the remote one. It stays null when the local check fails, and
	 * then no remote check is made.
	 */
	public String localver = null;

	/**
	 * Pending downloads, mapping path to expected md5, plus a version key. It is written back to
	 * tmpupdate.json after every change, so a restart resumes with whatever is left.
	 */
	public JSONObject filejson = null;

	
	/**
	 * Queue of paths still to fetch, taken from the head one at a time.
	 */
	public ArrayList filelist = new ArrayList(); 

 
	public String mywhritepath = null;

	/**
	 * Raw text of the remote version manifest. It is written out as version.manifest only after
	 * every file has arrived.
	 */
	public String verstring = null;

	

	public String m_netver = null;

	public TextView m_text = null;

	/**
	 * Total files in this run, used as the progress divisor. The division happens only while the
	 * queue is non-empty, so the divisor is never 0 there.
	 */
	public int m_rgsize = 1;

	/**
	 * Base URL. version.manifest sits at its root, and each release's files sit under v<version>/.
	 */
	public String neturl = "http://update.example/gameapp/";

  /**
   * Removes a file or a directory tree children first, because a directory can be deleted only
   * once it is empty. Failed deletes are ignored.
   */
  public static void DeleteFile(File file) {
		//如果文件不存在，则结束方法。
        if (file.exists() == false) return;		
        if (file.isFile()) {			//判断是否为文件。
            file.delete();	//为文件时调用删除文件方法
            return;
        }		
        if (file.isDirectory()) {		//为目录时调用删除目录方法
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }

            for (File f : childFile) {
                DeleteFile(f);
            }
			
            file.delete();
        }
    }
/*************带信号**********/
	private Handler handler = new Handler() {  
		// 2.重写父类的方法  
		@Override  
		public void handleMessage(Message msg) {  
			// The no-argument Handler binds to the looper of the thread that builds the activity,
			// so these callbacks run on the UI thread and may touch m_text. msg.obj carries the
			// activity that asked for the work.
			if(msg.what == 103)
			{
                ((updateActivity)msg.obj).afterdownload(msg.getData().getByteArray("data"),msg.getData().getString("name"));
			}
			else if(msg.what == 101)
			{
				((updateActivity)msg.obj).getnetversion(msg.getData().getString("text"));
			}
			else if(msg.what == 102)
			{
				((updateActivity)msg.obj).gendiffrent(msg.getData().getString("text"));
			}
			else if(msg.what == 10086)
			{
				Log.i("rgx", "get "+msg.getData().getString("text")+" fail");
			}
		}  
	};  
	/**
	 * Fetches url on a new thread and posts the body under key text, with what set to param. On a
	 * non-200 status or any exception it waits a second and starts over with no cap, so the
	 * callback fires only after a 200 arrives.
	 */
	private void GetByHttpClient(final String url,final int param,final updateActivity myobj) {
		new Thread() {
			@Override
			public void run() {
				try {
					//httpclient相当于一个浏览器
                    k httpclient = new k();
					//创建一个httpget实例
                    f  req = new f(url);
					//使用httpclient这个浏览器去执行httpget请求
					s response = httpclient.a(req);
					if(response.a().b() == 200)
					{
						// Decoded as UTF-8 unless the response's content type names a charset.
						String result = g.a(response.b(),"utf-8");
						Message message = new Message();  
						message.what = param;  //message的唯一标识
						message.obj =myobj; //object对象      
						// 3.把数据放到消息对象中，做传递  
						Bundle bundle = new Bundle();   
						bundle.putString("text", result);  
						message.setData(bundle);
						// 4.发送消息  
						handler.sendMessage(message);
						
					}
					else
					{
						sleep(1000);
						myobj.GetByHttpClient(url,param,myobj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					//请求失败同样一秒后重试
					SystemClock.sleep(1000);
					myobj.GetByHttpClient(url,param,myobj);
				}
			}
		}.start();
	}
		/**
		 * Reads a bundled asset as one string. Lines are joined without separators, and any read
		 * error gives an empty string.
		 */
		private String getJson(Context context, String fileName) {

			StringBuilder stringBuilder = new StringBuilder();
			//AssetManager就是资源管理器,主要负责工程中assets文件夹下的所有文件的读取
			AssetManager assetManager = context.getAssets();
			BufferedReader bf = null;
			try {
				//以流的形式读取资源文件
				bf = new BufferedReader(new InputStreamReader(
						assetManager.open(fileName)));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
				stringBuilder.delete(0, stringBuilder.length());
			}
			return stringBuilder.toString().trim();
		}

		/**
		 * Reads a file under mywhritepath the same way. A missing file gives an empty string,
		 * which JSONObject then rejects with a JSONException that callers handle.
		 */
		private String getJsonbyinputstream(String filename)
		{
			FileInputStream inSt = null;
			try {
				inSt = new FileInputStream(mywhritepath+"/"+filename);
				} catch (FileNotFoundException e) {
				e.printStackTrace();
				}

			if(inSt == null)
			{
				return "";
			}
			StringBuilder stringBuilder = new StringBuilder();
			try {
				//以流的形式读取文件
				BufferedReader bf = new BufferedReader(new InputStreamReader(
						inSt));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
				stringBuilder.delete(0, stringBuilder.length());
			}
			try {
					inSt.close();
				} catch (IOException e) {
					e.printStackTrace();
			}
			return stringBuilder.toString().trim();
		}

		/**
		 * Compares versions made of numeric segments split on dots or underscores. It returns 0
		 * when equal and -1 when newVersion is higher. It returns 1 when oldVersion is higher with
		 * the same first segment, and 2 when oldVersion is higher and the first segment differs.
		 * Examples: ("2.0.1","1.9") gives 2, ("1.2.3","1.2") gives 1, ("1.2.0","1.2") gives 0.
		 */
		public static int compareVersion(String oldVersion, String newVersion) {
			if (oldVersion.equals(newVersion))
			{
				return 0;
			}
			String[] versionArray1 = oldVersion.split("[._]");
			String[] versionArray2 = newVersion.split("[._]");
			long diff = 0;
			int shouldCompare = 1;//无后缀之前也要比较几位数字
			if(!versionArray1[0].equals(versionArray2[0]))
			{
				shouldCompare = 2;
			}
			int minLen = Math.min(versionArray1.length, versionArray2.length);//取最小长度值
			int i = 0;
			for (i = 0; i < minLen; i ++)//逐段比较
			{
				// Each segment must parse as a long, otherwise NumberFormatException reaches the
				// caller.
				diff = Long.parseLong(versionArray1[i]) - Long.parseLong(versionArray2[i]);
				if (diff != 0)
				{
					//已经存在大小区别
					break;
				}
			}
			// When the shared prefix is equal, only trailing segments above zero decide, so
			// trailing zeros never make a version higher.
			if (diff == 0)
			{
				int j = i;
				for (; j < versionArray1.length; j++)
				{
					if (Long.parseLong(versionArray1[j]) > 0)
					{
						//如果存在多余分级
						return shouldCompare;
					}
				}
				for (; i <  versionArray2.length; i ++)
				{
					if (Long.parseLong(versionArray2[i]) > 0)
					{
						return -1;
					}
				}
				return 0;
			}
			return diff > 0 ? shouldCompare : -1;
		}


		/**
		 * True only when filePath names an existing regular file and the delete succeeds.
		 * Directories are left alone.
		 */
		public static boolean deleteSingleFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			if (file.isFile()) {
				if (file.delete()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*************带信号**********/
	private void downloadfile(final String url,final int param,final updateActivity myobj,final String filename)
{
	// Uses the same retry scheme as GetByHttpClient. Here the body is kept as bytes and checked
	// against filejson before it is posted as code 103 with its name.
	new Thread() {
			@Override
			public void run() {
				try {
					//httpclient相当于一个浏览器
					Log.i("rgx",url);
					//创建一个httpget实例
					k httpclient = new k();
					f  req = new f(url);
					//使用httpclient这个浏览器去执行httpget请求
					s response = httpclient.a(req);
					if(response.a().b() == 200)
					{
						// The md5 is formatted as 32 zero-padded hex digits, so a digest with
						// leading zero bytes still matches the manifest string. A mismatch, or a
						// name missing from filejson, throws, and the download is retried a second
						// later.
						byte[] result =  g.b(response.b());
						//与清单的md5不符时当作下载失败
						if(!String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(result))).equals(myobj.filejson.optString(filename)))
						{
							throw new IOException("md5 mismatch: "+filename);
						}
						Message message = new Message();  
						message.what = param;  //message的唯一标识
						message.obj =myobj; //object对象      
						// 3.把数据放到消息对象中，做传递  
						Bundle bundle = new Bundle();   
						bundle.putByteArray("data", result);
						bundle.putString("name",filename);  
						message.setData(bundle);
						// 4.发送消息  
						handler.sendMessage(message);
						
					}
					else
					{
						sleep(1000);
						myobj.downloadfile(url,param,myobj,filename);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(1000);
					myobj.downloadfile(url,param,myobj,filename);
				}
			}
		}.start();
}
	/**
	 * On a first run (no write directory), the directory is created, both bundled manifests are
	 * copied in, and the bundled version is used. On later runs, a bundled version higher than the
	 * stored one (compareVersion 1 or 2) wipes the app's data directory and exits the process.
	 * Otherwise the stored version stands.
	 */
	private void checkloaclversion() throws JSONException
	{
        if(!fileIsExists(mywhritepath,true))
        {
            Log.i("rgx","createmulu......................");
            writeFileFromAssert("version.manifest");
            writeFileFromAssert("project.manifest");
			//读取本地版本文件
			String localver1 = this.getJson(this,"version.manifest");
			JSONObject jsonObject = new JSONObject(localver1);
			localver = jsonObject.getString("version");
        }
        else
        {
        	//读取本地版本文件
			String localver1 = this.getJson(this,"version.manifest");
			//读取数据目录下的版本文件
			String dataver = this.getJsonbyinputstream("version.manifest");

			JSONObject jsonObject = new JSONObject(localver1);
			String clientversion = jsonObject.getString("version");
			Log.i("rgx", "clientver:"+clientversion);
			JSONObject jsonObject1 = new JSONObject(dataver);
			String newverstring = jsonObject1.getString("version");
            Log.i("rgx", "dataversion:"+newverstring);
            //清理缓存
        	if(compareVersion(clientversion,newverstring) > 0)
        	{
				Log.i("rgx","qinglihuancun......................");
                File  mfile = new File("data/data/"+getPackageName());
                DeleteFile(mfile);
                updateActivity.this.finish();
                System.exit(0);
        	}//使用data目录下的版本文件
        	else
        	{
				localver = newverstring;
        	}
        }
	}


	public void change()
	{
			// The empty message has what 0, which handleMessage ignores. After it is posted,
			// AppActivity opens without a transition animation and this screen closes.
			Message message1 = new Message();  
			message1.setTarget(null);
			handler.sendMessage(message1);
			Log.i("rgx", "gamestart1");
			//认为设置游戏入口
			 Intent myIntent = new Intent(this,AppActivity.class);  
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(myIntent);
			overridePendingTransition(0,0);  
			this.finish();
	}
	private void getnetversion(String ver)
	{
		// Handles code 101. The raw text is kept for later, and an update starts only when the
		// remote version is higher (compareVersion 1 or 2). Equal or lower versions, and text that
		// cannot be parsed, go straight to the game.
		Log.i("rgx", "version.manifest:"+ver);
        try {
            verstring = ver;
            JSONObject jsonObject1 = new JSONObject(ver);
            String netversion = jsonObject1.getString("version");
            Log.i("rgx", "netversion:"+netversion);
            m_netver = netversion;
            int t = compareVersion(m_netver,localver);
            if(t==2)
            {
                Log.i("rgx", "zhengbaogengxin");
            }
            if(t == 1 || t == 2)
            {
               readyupdate(m_netver);
            }
            else
            {
                change();
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            //版本信息无法解析时直接进入游戏
            change();
        }
	}
    /**
     * Drives the sequential download loop; each finished file calls back here through
     * afterdownload. Progress is counted after removal, so with m_rgsize 4 the first call shows
     * 100 - 3*100/4 = 25%.
     */
    public void dodownload()
    {
        //下载的过程中已经把检测文件列表做好了
    	//每次下载文件后根据信息重写远程对比表
    	if(filelist.size() > 0)
        {
            String rurl = (String) filelist.get(0);
            filelist.remove(0);
            downloadfile(neturl+"v"+m_netver+"/"+rurl,103,this,rurl);
            int percent = 100 - filelist.size()*100/m_rgsize;
            showtips("总数:"+m_rgsize+"进度:"+percent+"%");
        }
        else
        {
            Log.i("rgx","gxwancheng");
            // The new manifests replace the old ones, and the pending list goes away, only here,
            // after every file is on disk. An interrupted run keeps the old manifests and resumes
            // from tmpupdate.json.
            writeFileFromString("project.manifest",getJsonbyinputstream("project.manifest.tmp"));
            writeFileFromString("version.manifest",verstring);
            deleteSingleFile(mywhritepath+"/tmpupdate.json");
            deleteSingleFile(mywhritepath+"/project.manifest.tmp");
            change();
        }
    }

    //数据保存在files下面，添加单独的目录
    public void afterdownload(byte[] data,String filename)
    {
        // Entries that would land outside the write directory, such as ones using "..", are
        // dropped from the pending list, and the loop moves on.
        if(!isInsideWritePath(filename))
        {
            Log.i("rgx", "skip "+filename);
            filejson.remove(filename);
            writeFileFromString("tmpupdate.json",filejson.toString());
            dodownload();
            return;
        }
        // Builds the parent path from every segment but the last, so "src/ui/a.js" gives
        // "src/ui/", and creates it before the write.
        String[] filenamelist = filename.split("/");
        String          dirname = "";
        //创建目录
        if(filenamelist.length>1)
        {
        	for(int i=0;i<filenamelist.length-1;i++)
        	{
        		dirname+=filenamelist[i];
        		dirname+="/";
        	}
        	//创建文件夹
            isFolderExists(mywhritepath+"/"+dirname);
        }

        //生成文件
        writeFileFromBytearr(filename,data);
        //接着下载
        filejson.remove(filename);
        //立即写回配置文件
        writeFileFromString("tmpupdate.json",filejson.toString());
        // The pending list is saved before continuing, so a restart re-fetches at most the file
        // that was in flight.
        dodownload();
    }


    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
     * such as pubgdt2 from passing the prefix test, and it rejects the directory itself too.
     */
    private boolean isInsideWritePath(String filename)
    {
        try {
            String base = new File(mywhritepath).getCanonicalPath();
            String target = new File(mywhritepath, filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles code 102 with the remote project manifest. An asset is queued when the local
     * manifest lacks it, holds null for it, or lists a different md5. The result, version plus
     * path-to-md5 entries, goes to tmpupdate.json. The remote text is kept as project.manifest.tmp
     * until the update completes.
     */
    private void gendiffrent(String pro)
    {
        String jsonbyinputstream = this.getJsonbyinputstream("project.manifest");

        try {
            //开始生成差异列表
            JSONObject diffnfile = new JSONObject();
            JSONObject localnfile;
            JSONObject netnfile;
            try {
                // An absent or unreadable local manifest becomes an empty map, so every remote
                // asset is queued.
                localnfile = new JSONObject(jsonbyinputstream);
                localnfile = localnfile.getJSONObject("assets");
            } catch (JSONException e) {
                //本地清单缺失或无法解析时全部下载
                localnfile = new JSONObject();
            }
            // Only a failure parsing the remote manifest reaches the outer catch, which skips the
            // update.
            netnfile = new JSONObject(pro);
            netnfile = netnfile.getJSONObject("assets");

            Iterator netitor = netnfile.keys();
            diffnfile.put("version",m_netver);
            while (netitor.hasNext())
            {

                String key = netitor.next().toString();
                JSONObject value = netnfile.getJSONObject(key);
                String netmd5 = value.getString("md5");
                if(!localnfile.has(key)//本地不存在
                    || localnfile.isNull(key)
                    || !localnfile.getJSONObject(key).getString("md5").equals(netmd5))
                {
                    diffnfile.put(key, netmd5); //本次需要下载, 记下md5供校验
                }
            }
            //立即写回配置文件
            writeFileFromString("tmpupdate.json",diffnfile.toString());
            //写回最终比对文件
            writeFileFromString("project.manifest.tmp",pro);
        } catch (JSONException e) {
            e.printStackTrace();
            //远程清单无法解析时直接进入游戏
            change();
            return;
        }
       //开始执行更新
        regengxin();
    }
    /**
     * Loads the pending list from disk when it is not already in memory, as on a resumed run. It
     * then queues every key except version and starts the loop.
     */
    private void regengxin()
    {
        //解析当前的列表文件
        if(filejson == null)
        {
            String jsonbyinputstream = this.getJsonbyinputstream("tmpupdate.json");
            try {
                filejson = new JSONObject(jsonbyinputstream);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @SuppressWarnings("unchecked")
        Iterator<String> it = filejson.keys();
        String key;
        while (it.hasNext())
        {
            key = it.next();
            if(!key.equals("version"))
            {
                filelist.add(key);
            }

        }
        m_rgsize = filelist.size();
        dodownload();

    }
    private void readyupdate(String ver) throws JSONException {
    	showtips("准备更新");
		// A pending list for the same target version is resumed. A missing list, or one for
		// another version, starts a fresh manifest fetch whose diff overwrites tmpupdate.json.
		if(!fileIsExists(mywhritepath+"/tmpupdate.json",false))
        {
            //新版本
            GetByHttpClient(neturl+"v"+m_netver+"/project.manifest",102,this);
        }
        else {
            String jsonbyinputstream = this.getJsonbyinputstream("tmpupdate.json");
            JSONObject obj = new JSONObject(jsonbyinputstream);
            String diffver = obj.getString("version");
            if (diffver.equals(ver))
             {
                 //继续更新
                 regengxin();
             }
             else
            {
                //新版本
                GetByHttpClient(neturl+"v"+m_netver+"/project.manifest",102,this);
                //更新新版本
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) { //从activity类继承
		super.onCreate(savedInstanceState); //调用父类默认方法
		setContentView(R.layout.updatelayout); //资源在layout文件夹里
		m_text = findViewById(R.id.lb_des);
		//获取files 准备读写
		mywhritepath = this.getFilesDir().getAbsolutePath()+"/pubgdt";
        // checkloaclversion needs mywhritepath set first. If it throws, localver stays null and no
        // remote check starts.
        try {
            checkloaclversion();
        } catch (JSONException e) {
            e.printStackTrace();
        }
		showtips("检查更新");
		if(localver != null)
        {
            GetByHttpClient(neturl+"version.manifest",101,this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Restarts the app through its launch intent, clearing activities above it.
     */
    public void relaunchApp() {
        Intent intent = getBaseContext().getPackageManager().
            getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
            }

    public void showtips(String tips)
    {
    	// Must run on the UI thread, as it does from onCreate and from the handler callbacks.
    	this.m_text.setText(tips);
    }
 
   /**
    * True only when the path already exists. With ismake, a missing path is created as a single
    * directory level, yet false is still returned, so checkloaclversion treats it as a first run.
    */
   public boolean fileIsExists(String fileadr,boolean ismake)
  {
    try
     {
      File f=new File(fileadr);
      if(f.exists())
      {
          return true;
      }
      else
      {
      		if(ismake)
      		{
	         f.mkdir();
	      }
        return false;
      }

     }
     catch (Exception e)
     {
      return false;
     }
  }

  //判断文件夹是否存在，不存在则创建
	public boolean isFolderExists(String strFolder){
		// mkdirs also creates missing parents. The result is true when the folder exists or was
		// made.
		File file = new File(strFolder);
		if(!file.exists()){
			if(file.mkdirs()){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}


	//资源文件写入到手机存储空间
	public boolean writeFileFromAssert(String filename){

		// Copies a bundled file through the class loader's /assets/ resource path in 1 KB chunks.
		// Any failure, including a missing resource, returns false.
		String strSDFilePath = mywhritepath + "/";

		InputStream isRead = this.getClass().getResourceAsStream("/assets/"+filename);

		FileOutputStream foutStream = null;
		try {
			foutStream = new FileOutputStream(strSDFilePath+filename);

			int length = -1;
			byte[] buffer = new byte[1024];
			while( (length = isRead.read(buffer)) != -1){
				foutStream.write(buffer,0,length);
			}

			isRead.close();
			foutStream.flush();
			foutStream.close();

			return true;
		}catch (Exception e) {
		    e.printStackTrace();

	    }

		return false;
	}

	/**
	 * Overwrites the file under mywhritepath with the string's bytes in the platform default
	 * charset. Returns false on any exception.
	 */
	public boolean writeFileFromString(String filename,String str)
	{

		String strSDFilePath = mywhritepath + "/";
		try {
			FileOutputStream foutStream = new FileOutputStream(strSDFilePath+filename);
			foutStream.write(str.getBytes());
			foutStream.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Writes raw bytes to a path under mywhritepath. Parent directories must already exist, which
	 * afterdownload makes sure of.
	 */
	public boolean writeFileFromBytearr(String filename,byte[] data)
	{

		String strSDFilePath = mywhritepath + "/";
		try {
			FileOutputStream foutStream = new FileOutputStream(strSDFilePath+filename);
			foutStream.write(data);
			foutStream.close();
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

}
