/*
 * Command-line driver that runs the two dependency download jobs one after the other. It then
 * fetches the update manifest for the version given as the first argument and prints each entry as
 * key, file, length and checksum.
 */
package com.selranix.shop.gui.update;

import com.bean.Fileinfo;
import com.selranix.shop.gui.update.github.CuulongbaoDepenecies;
import com.selranix.shop.gui.update.github.JavaDepenecies;
import com.selranix.shop.gui.update.github.Updateinfo;

import java.util.Map;

public class UpdaterExample {

    public static void main(String[] args) {
        new JavaDepenecies().start();
        new CuulongbaoDepenecies().start();

        Updateinfo updateinfo = new Updateinfo();
        // At least one argument is required; with none this line throws
        // ArrayIndexOutOfBoundsException.
        updateinfo.start(args[0]);
        if (updateinfo.getUpdateInfo() == null) {
            System.out.println("no update info");
            return;
        }
        for (Map.Entry<String, Fileinfo> entry : updateinfo.getUpdateInfo().entrySet()) {
            Fileinfo item = entry.getValue();
            System.out.println(entry.getKey() + " " + item.getFile() + " " + item.getLength() + " " + item.getSum());
        }
    }
}
