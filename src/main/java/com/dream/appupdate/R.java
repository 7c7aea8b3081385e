package com.dream.appupdate;

public final class R {
    public static final class attr {
        public static final int className=0x7f010055;
        public static final int packageName=0x7f010056;
    }
    public static final class styleable {
        public static final int[] PackageInfo = {0x7f010055, 0x7f010056};
        public static final int PackageInfo_className = 0;
        public static final int PackageInfo_packageName = 1;
    }
    public static final class string {
        public static final int app_name=0x7f07007b;
        /** 版本升级
         */
        public static final int rb_app_update_apUpdate=0x7f0701a9;
        /** 取消升级
         */
        public static final int rb_app_update_cancel_update=0x7f0701aa;
        /** 当前版本
         */
        public static final int rb_app_update_curVersion=0x7f0701b0;
        /** 下载失败
         */
        public static final int rb_app_update_download_fail=0x7f0701b1;
        /** 下载进度
         */
        public static final int rb_app_update_download_progress=0x7f0701b2;
        /** 下载完成
         */
        public static final int rb_app_update_download_success=0x7f0701b3;
        /** 设备门牌信息未找到，请到“我的学校”重新选择
         */
        public static final int rb_app_update_check_error_device_unFound=0x7f0701ab;
        /** 您当前已是最新版本
         */
        public static final int rb_app_update_check_error_isLasted=0x7f0701ac;
        /** 请检查网络连接后重试
         */
        public static final int rb_app_update_check_error_net=0x7f0701ad;
        /** 无该设备门牌升级信息
         */
        public static final int rb_app_update_check_error_unFound=0x7f0701ae;
        /** 当前无需升级
         */
        public static final int rb_app_update_check_error_unNeed=0x7f0701af;
        /** 确      定
         */
        public static final int rb_app_update_enforce_sure=0x7f0701b4;
        /** 退出
         */
        public static final int rb_app_update_exit=0x7f0701b5;
        /** 稍 后
         */
        public static final int rb_app_update_next=0x7f0701b6;
        /** 存储空间不足
         */
        public static final int rb_app_update_outofspace=0x7f0701b7;
        /** %
         */
        public static final int rb_app_update_percent_char=0x7f0701b8;
        /** 请稍后，正在检测版本信息
         */
        public static final int rb_app_update_processdialog_msg=0x7f0701b9;
        /** 请稍后
         */
        public static final int rb_app_update_processdialog_title=0x7f0701ba;
        /** 立即升级
         */
        public static final int rb_app_update_sure=0x7f0701bb;
        /** 最新版本
         */
        public static final int rb_app_update_updateVersion=0x7f0701bc;
        /** 更新内容
         */
        public static final int rb_app_update_update_description=0x7f0701bd;
        /** 升级提醒
         */
        public static final int rb_app_update_update_tip=0x7f0701be;
        /** 正在更新
         */
        public static final int rb_app_update_updating=0x7f0701bf;
        /** 升级
         */
        public static final int rb_app_update_upgrade=0x7f0701c0;
        /** 版本号
         */
        public static final int rb_app_update_version=0x7f0701c1;
    }
    public static final class style {
        /** 继承自传过来的样式
 版本升级 相关风格
         */
        public static final int phone_update_dialogTheme=0x7f09016a;
        /** 主APP样式
         */
        public static final int rb_app_update_AppTheme=0x7f09016b;
        /** Dialog 样式
         */
        public static final int rb_app_update_DialogTheme=0x7f09016c;
        /** MyDialog 样式
         */
        public static final int rb_app_update_MyDialog=0x7f09016d;
        /** 文本样式
         */
        public static final int rb_app_update_MyTextViewStyle=0x7f09016e;
        /** 更新界面背景
         */
        public static final int rb_app_update_dralatro_update_Line2=0x7f09016f;
    }
    public static final class layout {
        public static final int rb_app_update_update=0x7f0300e6;
        /** 不可更新的状态
         */
        public static final int rb_app_update_update_dialog_view=0x7f0300e7;
        /** 下载更新状态
         */
        public static final int rb_app_update_updating_dialog_view=0x7f0300e8;
    }
    public static final class xml {
        public static final int default_apps=0x7f050000;
    }
    public static final class id {
        /** 标题栏 区域
         */
        public static final int rb_app_update_title_layout=0x7f0e0377;
        /** 图标
         */
        public static final int rb_app_update_app_icon=0x7f0e0378;
        /** 应用名称
         */
        public static final int rb_app_update_app_name=0x7f0e0379;
        /** 说明文本
         */
        public static final int rb_app_update_explain_txt=0x7f0e037b;
        /** 滚动更新说明 模块
         */
        public static final int rb_app_update_scroll_updata_detail=0x7f0e037c;
        /** 更新内容 标题
         */
        public static final int rb_app_update_updata_detail=0x7f0e037d;
        /** 按钮区域
         */
        public static final int rb_app_update_button_bar=0x7f0e037e;
        /** 左边的按钮 (可见的)
         */
        public static final int rb_app_update_negative_btn=0x7f0e037f;
        /** 右边按钮(默认可见)
         */
        public static final int rb_app_update_positive_btn=0x7f0e0380;
        /** 更新内容 区域
         */
        public static final int rb_app_update_updating_content_layout=0x7f0e0381;
        /** 应用名称
         */
        public static final int rb_app_update_updating_app_name=0x7f0e0382;
        /** 版本号
         */
        public static final int rb_app_update_updating_version_name=0x7f0e0383;
        /** 进度条
         */
        public static final int rb_app_update_progressBar=0x7f0e0384;
        /** 更新提示
         */
        public static final int rb_app_update_updata_tip=0x7f0e0385;
        /** 取消按钮 默认为不可见
         */
        public static final int rb_app_update_cancel_btn=0x7f0e0387;
        /** 进度百分比
         */
        public static final int rb_app_update_progress_txt=0x7f0e0386;
        /** 应用信息 区域
         */
        public static final int rb_app_update_content_layout=0x7f0e0376;
        /** 版本名称
         */
        public static final int rb_app_update_version_name=0x7f0e037a;
        /** 对话框取消按钮
         */
        public static final int dralatro_update_dialog_cancel=0x7f0e001b;
        /** 对话框 升级说明内容
         */
        public static final int dralatro_update_dialog_content=0x7f0e001c;
        /** 对话框 确定按钮
         */
        public static final int dralatro_update_dialog_sure=0x7f0e001d;
        /** 通知栏 图标
         */
        public static final int dralatro_update_notification_icon=0x7f0e001e;
        /** 通知栏进度条
         */
        public static final int dralatro_update_notification_progress=0x7f0e001f;
        /** 通知栏状态
         */
        public static final int dralatro_update_notification_state=0x7f0e0020;
        /** 通知栏时间(更新时间，下载完成时间)
         */
        public static final int dralatro_update_notification_time=0x7f0e0021;
        /** 通知栏 文件名称
         */
        public static final int dralatro_update_notification_title=0x7f0e0022;
        /** 版本名称
         */
        public static final int dralatro_update_versionName=0x7f0e0023;
    }
    public static final class drawable {
        public static final int alert_btn_left_pressed=0x7f02003e;
        public static final int alert_btn_right_pressed=0x7f02003f;
        public static final int alert_btn_single_pressed=0x7f020040;
        public static final int corner_shape=0x7f0200f3;
        public static final int processdraable=0x7f0201cb;
        public static final int rb_app_update_cancel_btn_state=0x7f0201d6;
        public static final int rb_app_update_negative_btn_state=0x7f0201d7;
        public static final int rb_app_update_notification_template_icon_bg=0x7f02032c;
        public static final int rb_app_update_positive_btn_state=0x7f0201d8;
        /** 应用默认的图标
         */
        public static final int dralatro_app_update_default_icon=0x7f0201d9;
        public static final int trans_bg=0x7f0202a2;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f08002e;
        public static final int activity_vertical_margin=0x7f08006e;
        /** 应用名称 SIZE
         */
        public static final int rb_app_update_app_name_height=0x7f0800e9;
        /** 主程序 界面配置信息 height
         */
        public static final int rb_app_update_appupdate_dialog_height=0x7f0800ea;
        public static final int rb_app_update_appupdate_dialog_port_height=0x7f0800eb;
        /** 竖屏宽度 width
         */
        public static final int rb_app_update_appupdate_dialog_port_width=0x7f080020;
        public static final int rb_app_update_appupdate_dialog_width=0x7f080021;
        /** 按钮字体大小
         */
        public static final int rb_app_update_dialog_button_text_size=0x7f0800ec;
        /** 对话框的间距
         */
        public static final int rb_app_update_dialog_padding=0x7f0800ed;
        /** 对话框字体大小
         */
        public static final int rb_app_update_dialog_text_size=0x7f0800ee;
        /** 升级说明文本框高度
         */
        public static final int rb_app_update_scroll_update_detail_height=0x7f0800ef;
        /** 版本名称 SIZE
         */
        public static final int rb_app_update_version_name_txt_height=0x7f0800f0;
    }
    public static final class color {
        /** 跳转button按下颜色
         */
        public static final int app_update_btn_pressed=0x7f0d0011;
        /** 背景透明颜色黑色，30%透明度
         */
        public static final int app_update_transparents=0x7f0d0012;
        /** 对话框背景颜色
         */
        public static final int rb_app_update_bg=0x7f0d0101;
        /** 更新按钮默认文本的颜色
         */
        public static final int rb_app_update_cancel_btn_default=0x7f0d0102;
        /** 更新按钮按下的文本的颜色
         */
        public static final int rb_app_update_cancel_btn_pressed=0x7f0d0103;
        public static final int rb_app_update_deepblack=0x7f0d0104;
        /** 加载按钮默认文本的颜色
         */
        public static final int rb_app_update_negative_btn_default=0x7f0d0105;
        /** 加载按钮按下的文本的颜色
         */
        public static final int rb_app_update_negative_btn_pressed=0x7f0d0106;
        /** 加载按钮默认文本的颜色
         */
        public static final int rb_app_update_positive_btn_default=0x7f0d0107;
        /** 加载按钮按下的文本的颜色
         */
        public static final int rb_app_update_positive_btn_pressed=0x7f0d0108;
        /** 深灰色 字体
         */
        public static final int rb_app_update_progress=0x7f0d0109;
    }
}
