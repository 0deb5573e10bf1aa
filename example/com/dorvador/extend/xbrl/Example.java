/*
 * Command-line driver: the first argument picks a job, and each branch reads its input as UTF-8,
 * calls one builder or the OFD utilities, and prints the result to standard output. The receipt
 * job plays the converter host. It hands a single model to ReceiptXBRLComponent through callBack,
 * then calls finish, using a packet that prints each attached file's path. The other jobs call
 * their builders directly, and the OFD jobs print the status string the utility returns, which the
 * tests expect to be 0 on success.
 */
package com.dorvador.extend.xbrl;

import com.dorvador.extend.xbrl.model.BankElectronicReceiptXbrl;
import com.dorvador.extend.xbrl.model.BankStatementAccount;
import com.dorvador.icbc.ofd.impl.DorvadorOfdFileUtils;
import com.icbc.ofd.IOfdFileUtils;
import com.dorvador.local.convert.DataType;
import com.dorvador.local.convert.PacketMain;
import com.dorvador.sdk.common.Model;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.io.SAXReader;

/**
 * Runs the library's jobs from the command line; for the component it plays the converter host's part.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String job = args[0];
        if ("receipt".equals(job)) {
            File in = new File(args[1]);
            File outDir = new File(args[2]);
            outDir.mkdirs();
            // Any input name not ending in .xml, including one ending in .XML, is read as JSON.
            DataType type = in.getName().endsWith(".xml") ? DataType.XML : DataType.JSON;
            Model[] models = {new Model(read(in), type)};
            PacketMain packet = new PacketMain(outDir) {
                @Override
                public File attach(String name, String type, File file, boolean visible, String title) throws IOException {
                    File attached = super.attach(name, type, file, visible, title);
                    System.out.println(attached.getPath());
                    return attached;
                }
            };
            ReceiptXBRLComponent component = new ReceiptXBRLComponent();
            // The cast makes the Model array a single vararg element; without it Java would pass
            // the array itself as the Object... array, so each model would arrive as a separate
            // argument.
            component.callBack(packet, (Object) models);
            // finish follows callBack, the order the host uses; the component's test checks that
            // its temporary files are gone once finish returns.
            component.finish();
        } else if ("electronic".equals(job)) {
            Map<String, String> data = new Gson().fromJson(read(new File(args[1])),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            System.out.println(new BankElectronicReceiptXbrl().createXbrl(data));
        } else if ("statement".equals(job)) {
            SAXReader reader = new SAXReader();
            // Turns off external general entities, so the parser does not load files or URLs that
            // a statement's DTD names.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            org.dom4j.Element root = reader.read(new File(args[1])).getRootElement();
            System.out.println(new BankStatementAccount().createXbrl(root, writer(args[2])));
        } else if ("statement-stream".equals(job)) {
            // args[3] to args[5] pass through unchanged; the builder tests put a dashed date, an
            // issuer code and a currency in these places.
            new BankStatementAccount().createXbrl(new File(args[1]), writer(args[2]), args[3], args[4], args[5]);
            System.out.println(args[2]);
        } else if ("create".equals(job)) {
            System.out.println(ofd(args).create(args[2], data(args[3]), args[4], args[5]));
        } else if ("batch".equals(job)) {
            System.out.println(ofd(args).batchCreate(args[2], list(args[3]), args[4]));
        } else if ("collect".equals(job)) {
            System.out.println(ofd(args).batchCollectCreate(args[2], list(args[3]), args[4], args[5]));
        } else if ("transfer".equals(job)) {
            System.out.println(ofd(args).transfer(args[2], args[3]));
        } else {
            System.err.println("unknown job " + job);
            System.exit(2);
        }
    }

    private static IOfdFileUtils ofd(String[] args) {
        // args[1] is the folder handed to the OFD utilities; the tests keep the form template
        // there and name it relatively.
        return new DorvadorOfdFileUtils(new File(args[1]));
    }

    private static Map<String, Object> data(String path) throws Exception {
        // The TypeToken keeps the generic type that erasure would drop; Gson reads JSON numbers
        // held as Object as Double.
        return json(path, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    private static List<Map<String, Object>> list(String path) throws Exception {
        return json(path, new TypeToken<List<Map<String, Object>>>() {
        }.getType());
    }

    private static <T> T json(String path, Type type) throws Exception {
        return new Gson().fromJson(read(new File(path)), type);
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    private static Writer writer(String path) throws Exception {
        return new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
    }
}
