package listener;

/**
 * 授权页自定义控件的占位类型；当前只作为列表元素类型使用。
 */
public class CustomViewItem {
}
