/*
 * Maps a membership type code to its display label; null or unknown codes, e.g. "3", get the
 * generic label.
 */
package app.account;

/**
 * 会员类型名称："0" 永久，"1" 月度，"2" 年度
 */
public class MembershipNames {
    public static String getMembershipName(String vipType) {
        if ("0".equals(vipType)) {
            return "永久会员";
        } else if ("1".equals(vipType)) {
            return "月度会员";
        } else if ("2".equals(vipType)) {
            return "年度会员";
        }
        return "会员";
    }
}
