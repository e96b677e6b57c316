package uu.com.area;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;

import java.util.List;

/**
 * 行政区划节点：省(1)、直辖市(2)、市(16)、区县(256)、直辖市的区(512)
 */
public class AreaComponent {
    private String name;
    private int adminCode;
    private String firstLetter;
    private String pinyin;
    private GeoRect bounds;
    private GeoPoint center;
    private List<AreaComponent> children;
    private AreaComponent parent;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(int adminCode) {
        this.adminCode = adminCode;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    // top 为最大纬度
    public void setBounds(int left, int top, int right, int bottom) {
        this.bounds = new GeoRect(left, top, right, bottom);
    }

    public void setCenter(int latitude, int longitude) {
        this.center = new GeoPoint(latitude, longitude);
    }

    public List<AreaComponent> getChildren() {
        return children;
    }

    public void setChildren(List<AreaComponent> children) {
        this.children = children;
    }

    public void setParent(AreaComponent parent) {
        this.parent = parent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
