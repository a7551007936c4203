// Stand-in for the host platform's multi-language text (LocaleString): no language packs, the text is its zh_CN value.
package kd.bos.dataentity.entity;

public class LocaleString {
    private final String zhCN;

    public LocaleString(String zhCN) {
        this.zhCN = zhCN;
    }

    public String getLocaleValue_zh_CN() {
        return zhCN;
    }

    public String getLocaleValue_zh_TW() {
        return null;
    }

    public String getLocaleValue_en() {
        return null;
    }

    @Override
    public String toString() {
        return zhCN;
    }
}
