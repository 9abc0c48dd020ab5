package com.lanlavo.autograph;

import Rz2MPYu104Rz2MPYu4d8u104.Qw7jZu11bQw7jZuca0u11b.nv5itAu108nv5itAu642u108_2;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends nv5itAu108nv5itAu642u108_2 {
    // 空的布局 ID 查找表
    static {
        new SparseIntArray(0);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public List<nv5itAu108nv5itAu642u108_2> cOQLY9ācOQLY9سā() {
        // Two mappers: the androidx base adapters one and the com.chad.library one.
        ArrayList<nv5itAu108nv5itAu642u108_2> result = new ArrayList<nv5itAu108nv5itAu642u108_2>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        return result;
    }
}
