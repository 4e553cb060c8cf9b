/*
 * Holds one RecyclerView row and caches its child views by id, so repeated lookups skip
 * findViewById; the setters return the holder so calls can be chained.
 */
package com.bratelio.cashier.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class UniversalViewHodler extends RecyclerView.ViewHolder{
	/**
	 * Keyed by view id and filled lazily by getView.
	 */
	private SparseArray<View> views; //存放创建好布局的容器
	private View rootView; //item布局的根布局

	public UniversalViewHodler(Context context, View itemView) {
		super(itemView); //将view参数传递给RecyclerView.ViewHolder类
		this.rootView = itemView;
		views = new SparseArray<>();
	}
	
	//提供一个静态方法获取UniversalViewHodler实例
	public static UniversalViewHodler inflate(Context context, int layoutId, ViewGroup parent){
		//构造出itemView
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		
		return new UniversalViewHodler(context, view);
	}
	
	//返回根布局
	public View getRootView(){
		return rootView;
	}

	/**
	 * The first call for an id searches rootView and caches the result; the unchecked cast means
	 * the caller's target type must match the real view class, or a ClassCastException is thrown
	 * at the assignment.
	 */
	public <T extends View> T getView(int id) {
		//从容器中取出id串联的控件
		View view = views.get(id);

		//先添加该id对应的控件
		if (view == null) {
			view = rootView.findViewById(id);
			views.put(id, view);
		}

		return (T) view;
	}

	public UniversalViewHodler setImageRes(int viewId, int imgResId){
		ImageView iv = getView(viewId);
		iv.setImageResource(imgResId);
		return this;
	}
	
	/** 
     * 	给当前的ViewHolder设置数据，传递当前使用的bean类
     * @param object
     */
    public void setTag(Object object){
    	rootView.setTag(object);
    }

	public UniversalViewHodler setText(int viewId, String msg) {
		TextView tv = getView(viewId);
		tv.setText(msg);
		return this;
	}
}
