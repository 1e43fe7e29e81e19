// Stand-in for the Baidu cloudsdk MediaType: the social media a share can go to.
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	BAIDU, SINAWEIBO, QQWEIBO, WEIXIN, WEIXIN_TIMELINE
}
