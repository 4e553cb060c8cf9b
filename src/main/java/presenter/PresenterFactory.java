/*
 * V is only a type parameter here; create() takes no view argument.
 */
package presenter;

/**
 * 创建Presenter的工厂，V为Presenter服务的视图
 */
public interface PresenterFactory<P, V> {
    P create();
}
