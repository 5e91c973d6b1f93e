package com.veldelia.android.entity;

/**
 * 实体类基类
 *
 */
public class Entity{

}
