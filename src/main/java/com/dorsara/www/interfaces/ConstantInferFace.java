package com.dorsara.www.interfaces;

/**
 * 常量接口（BaseActivity 实现）。
 */
public interface ConstantInferFace {
}
