package com.veldelia.android.database.bean;

/**
 * 实体基类
 * 
 */
public class Entity {

}
