package jp.co.velralio.advop.langswitcher.common;

/**
 * ログ書き込み用TAG生成クラス
 */
public class Tag {

    /**
     * ログ書き込み用TAG<br>
     *   "W_Lang:"
     */
    public static final String PREFIX = "W_Lang:";
}
