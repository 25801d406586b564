/*
 * PopupInfo is one selectable option: an id with a display name, plus an optional tag, label,
 * short name and checked flag. Static factories build fixed option lists, and the lookup methods
 * turn an id given as a string back into that option's name. Every factory call builds a new list,
 * so callers may reorder, mark or extend the result without changing what later calls return.
 */
package com.zenrilin.qhny.bean;

import java.util.ArrayList;
import java.util.List;

public class PopupInfo {
    public int id;
    public String name;
    public String tag;
    public String label;
    public String shortName;
    /**
     * Only the two constructors that take isChecked set it; every other constructor leaves it
     * false.
     */
    public boolean isChecked = false;

    public PopupInfo(int id, String name){
        this.id = id;
        this.name = name;
    }


    public PopupInfo(int id, String name,String tag){
        this.id = id;
        this.name = name;
        this.tag = tag;
    }


    public PopupInfo(int id, String name,String tag,String label){
        this.id = id;
        this.name = name;
        this.label = label;
        this.tag = tag;
    }

    /**
     * Here label comes before name, unlike the four-argument constructor above, where name is
     * second and label last; swapping arguments compiles silently.
     */
    public PopupInfo(int id, String label,String name,String shortName,boolean isChecked){
        this.id = id;
        this.label = label;
        this.name = name;
        this.shortName = shortName;
        this.isChecked = isChecked;
    }
    public PopupInfo(int id, String label,String name,boolean isChecked){
        this.id = id;
        this.label = label;
        this.name = name;
        this.isChecked = isChecked;
    }

    public static List<PopupInfo> getStatus(){
        List<PopupInfo> list = new ArrayList();
        list.add(new PopupInfo(-1,"全部"));
        list.add(new PopupInfo(0,"正常"));
        list.add(new PopupInfo(1,"超时"));
        list.add(new PopupInfo(2,"门禁"));
        list.add(new PopupInfo(4,"求救"));
        list.add(new PopupInfo(8,"其他异常"));
        return list;
    }
    /**
     * Builds the same ids and names as getStatus, in the same order.
     */
    public static List<PopupInfo> getEducation(){
        List<PopupInfo> list = new ArrayList();
        list.add(new PopupInfo(-1,"全部"));
        list.add(new PopupInfo(0,"正常"));
        list.add(new PopupInfo(1,"超时"));
        list.add(new PopupInfo(2,"门禁"));
        list.add(new PopupInfo(4,"求救"));
        list.add(new PopupInfo(8,"其他异常"));
        return list;
    }

    /**
     * The names for ids 10 to 90 keep their leading spaces and dash, so any lookup or comparison
     * sees them exactly as written.
     */
    public static List<PopupInfo> getType(){
        List<PopupInfo> list = new ArrayList();
        list.add(new PopupInfo(-1,"跟班+非带班"));
        list.add(new PopupInfo(0,"非跟班人员"));
        list.add(new PopupInfo(1,"跟班人员"));
        list.add(new PopupInfo(10,"  — 矿领导带班人员"));
        list.add(new PopupInfo(20,"  — 跟班对干人员"));
        list.add(new PopupInfo(30,"  — 跟班安监人员"));
        list.add(new PopupInfo(90,"  — 其他跟班人员"));
        return list;
    }

    public static List<PopupInfo> getPosition(){
        List<PopupInfo> list = new ArrayList();
        list.add(new PopupInfo(1,"矿领导"));
        list.add(new PopupInfo(2,"副总"));
        list.add(new PopupInfo(3,"管理员"));
        list.add(new PopupInfo(4,"科长"));
        list.add(new PopupInfo(5,"副科长"));
        list.add(new PopupInfo(6,"支部书记"));
        list.add(new PopupInfo(7,"队长"));
        list.add(new PopupInfo(8,"副队长"));
        list.add(new PopupInfo(9,"技术员"));
        list.add(new PopupInfo(10,"实习技术员"));
        list.add(new PopupInfo(11,"其他"));
        return list;
    }

    /**
     * Converts each id to a decimal string and compares it exactly: "4" finds id 4, while "04" or
     * " 4" match nothing and return "". A null status throws NullPointerException.
     */
    public static String getStatusName(String status){
        List<PopupInfo> list = getStatus();
        for (int k = 0; k < list.size(); k++){
            if (status.equals(list.get(k).id+""))
                return list.get(k).name;
        }
        return "";
    }
    /**
     * Works like getStatusName but searches the list the caller passes in. If ids repeat, the
     * first match wins, and an empty list returns "".
     */
    public static String getEducationName(String status,List<PopupInfo> list){
        for (int k = 0; k < list.size(); k++){
            if (status.equals(list.get(k).id+""))
                return list.get(k).name;
        }
        return "";
    }


}
