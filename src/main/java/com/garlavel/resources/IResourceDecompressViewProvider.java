package com.garlavel.resources;

/**
 * 解压界面控件的提供接口<br/>
 * 你需要实现该接口，提供资源解压界面控件的id
 */
public interface IResourceDecompressViewProvider
{
    /* GetContainer 资源解压界面总容器 */
    int GetContainer();
    /* GetProgressBarContainer 进度条容器 */
    int GetProgressBarContainer();
    /* GetProgressBar 进度条 */
    int GetProgressBar();
    /* GetProgressBarNum 进度数值显示框 */
    int GetProgressBarNum();

    /* GetErrorDialogTitle 解压失败提示框的标题 */
    int GetErrorDialogTitle();
    /* GetErrorDialogMessage 解压失败提示框的信息 */
    int GetErrorDialogMessage();
    /* GetErrorDialogConfirm 解压失败提示框的按钮 */
    int GetErrorDialogConfirm();
}
