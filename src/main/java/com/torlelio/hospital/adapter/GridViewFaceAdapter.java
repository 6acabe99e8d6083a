/*
 * Shows a grid of emoticon images. Each cell shows one drawable from a fixed resource table and
 * carries the matching short name, wrapped in square brackets, as its tag. The constructor reads
 * the screen width into a static field that sizes every cell to a tenth of it. It also builds the
 * static name-to-position map when that map is absent or empty. The resource table and the name
 * table are parallel arrays read by the same position, so the map turns a name back into a
 * position, and getImageIds then turns that position into a drawable.
 */
package com.torlelio.hospital.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torlelio.hospital.R;

import java.util.HashMap;

public class GridViewFaceAdapter extends BaseAdapter {
	/**
	 * Maps each emoticon name in str_face to its array position; it is shared by all instances and
	 * filled by initFaceHashMap.
	 */
	public static HashMap<String, Integer> hashMap;

	private Context mContext; //上下文对象  
	/**
	 * Static, so every construction overwrites the value used by all instances; getView reads it
	 * to size cells.
	 */
	public static int width; //屏幕宽度  
	/**
	 * Order matters: position i here must match position i in str_face, because getView and the
	 * name map both index by that position.
	 */
	private static int[] mImageIds = {R.drawable.aini, R.drawable.am, R.drawable.baiy,
    		R.drawable.bangbangt, R.drawable.bp, R.drawable.bq, R.drawable.bs,
    		R.drawable.bu, R.drawable.bz, R.drawable.cd, R.drawable.ch,
    		R.drawable.cj, R.drawable.cp, R.drawable.cy, R.drawable.db, 
    		R.drawable.dg, R.drawable.dk, R.drawable.duoyun, R.drawable.dx,
    		R.drawable.dy, R.drawable.fan, R.drawable.fd, R.drawable.fendou,
    		R.drawable.fn, R.drawable.gd, R.drawable.gg, R.drawable.gy, 
    		R.drawable.gz, R.drawable.hanx, R.drawable.hd, R.drawable.hn,
    		R.drawable.hq, R.drawable.huaix, R.drawable.hx, R.drawable.jie,
    		R.drawable.jk, R.drawable.jy, R.drawable.ka, R.drawable.kb, 
    		R.drawable.kel, R.drawable.kf, R.drawable.kk, R.drawable.kl,
    		R.drawable.kuk, R.drawable.kun, R.drawable.lengh, R.drawable.lh,
    		R.drawable.ll, R.drawable.lq, R.drawable.lw, R.drawable.mg,
    		R.drawable.ng, R.drawable.pj, R.drawable.pp, R.drawable.pz, 
    		R.drawable.qiang, R.drawable.qiao, R.drawable.qq, R.drawable.qt,
    		R.drawable.ruo, R.drawable.sa, R.drawable.se, R.drawable.shl,
    		R.drawable.shuai, R.drawable.shui, R.drawable.shx, R.drawable.tp, 
    		R.drawable.tuu, R.drawable.tx, R.drawable.ty, R.drawable.wq,
    		R.drawable.ws, R.drawable.wx, R.drawable.xia, R.drawable.xiayu,
    		R.drawable.xig, R.drawable.xin, R.drawable.xs, R.drawable.xu, 
    		R.drawable.yao, R.drawable.yb, R.drawable.yhh, R.drawable.yiw,
    		R.drawable.yl, R.drawable.yun, R.drawable.yx, R.drawable.zhem,
    		R.drawable.zhh, R.drawable.zhm, R.drawable.zj, R.drawable.zk, 
    		R.drawable.zt
    };
	
	public static int[] getImageIds() {  
	    return mImageIds;  
	}  
	
	/****
	 * 表情名称，与 mImageIds 一一对应
	 * ****/
	public static String str_face[] =  {"aini", "am", "baiy", "bangbangt", "bp",
										"bq", "bs", "bu", "bz", "cd", "ch",
										"cj", "cp", "cy", "db", "dg", "dk",
										"duoyun", "dx", "dy", "fan", "fd", 
										"fendou", "fn", "gd", "gg", "gy", "gz",
										"hanx", "hd", "hn", "hq", "huaix", "hx",
										"jie", "jk", "jy", "ka", "kb", "kel", 
										"kf", "kk", "kl", "kuk", "kun", "lengh",
										"lh", "ll", "lq", "lw", "mg", "ng", "pj",
										"pp", "pz", "qiang", "qiao", "qq", "qt",
										"ruo", "sa", "se", "shl", "shuai", "shui",
										"shx", "tp", "tuu", "tx", "ty", "wq", "ws",
										"wx", "xia", "xiayu", "xig", "xin", "xs", 
										"xu", "yao", "yb", "yhh", "yiw", "yl",
										"yun", "yx", "zhem", "zhh", "zhm", "zj",
										"zk", "zt"};
									
									
	public GridViewFaceAdapter(Context c) {  
	    mContext = c; 
	    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	    width = wm.getDefaultDisplay().getWidth();
	    // Builds the map only once per process unless something empties it, so creating many
	    // adapters does not rebuild it.
	    if( hashMap == null || hashMap.size() == 0 )
	    		initFaceHashMap();
	} 
	
	public static void initFaceHashMap()
	{
		// Replaces any existing map instead of clearing it; a name appearing twice in str_face
		// would keep only its last position.
		hashMap = new HashMap<String, Integer>();
		for(int i=0; i<str_face.length; i++)
		{
			hashMap.put(str_face[i], i);
		}
	}
	
	@Override  
	public int getCount() { 
	    return mImageIds.length; 
	}  
	@Override  
	public Object getItem(int position) {  
	    // Returns the position itself, boxed, rather than an image; callers that need the drawable
	    // use getItemId or getImageIds.
	    return position;  
	}  
	@Override  
	public long getItemId(int position) {  
	    // The item id is the drawable resource id, not the position.
	    return mImageIds[position];  
	}  
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		ImageView imageView;  
	    if (convertView == null) {  
	        imageView = new ImageView(mContext);  
	        // Cells are square at a tenth of the screen width, e.g. 1080 px wide gives 108 x 108
	        // px; only new views get these params.
	        imageView.setLayoutParams(new AbsListView.LayoutParams(width/10, width/10));  
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
	    } else {  
	        imageView = (ImageView) convertView;  
	    }  
	    imageView.setImageResource(mImageIds[position]);  
	    // The tag is the bracketed name, e.g. position 0 gives "[aini]"; it is reset on recycled
	    // views so it always matches the image shown.
	    imageView.setTag("[" + str_face[position] + "]");
	    return imageView;  
	}
	
	
}
