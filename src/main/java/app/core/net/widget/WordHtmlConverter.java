/*
 * Converts a binary Word .doc file into an HTML file with Apache POI's HWPF converter and writes
 * the document's pictures into the folder that holds the .doc. convertWordToHtml builds an HTML
 * DOM, saves the pictures, turns the DOM into text and passes that text to writeTextFile for the
 * final write. Both methods report failure by printing the exception and returning false.
 */
package app.core.net.widget;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.Picture;
import org.w3c.dom.Document;

public class WordHtmlConverter {

    /**
     * 写入txt文件
     * @param txtFileData txt文本内容
     * @param txtFilePath txt文本路径
     * @return 是否写入成功
     */
    public static boolean writeTextFile(String txtFileData, String txtFilePath) {
        // Overwrites txtFilePath as UTF-8. Errors are printed and give false.
        boolean written = false;
        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(new File(txtFilePath));
            // The encoding is set explicitly, so the bytes on disk do not depend on the platform
            // default.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            bufferedWriter.write(txtFileData);
            bufferedWriter.flush();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (bufferedWriter != null){
                    // Closing the writer also closes the underlying stream, so the second close
                    // has no further effect.
                    bufferedWriter.close();
                }
                if (fileOutputStream != null){
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return written;
    }

    /**
     * doc转html
     * @param doc doc文件路径
     * @param path html转换输出路径
     * @return  true/false
     */
    public static boolean convertWordToHtml(String doc, String path) {
        try {
            // HWPF reads only the older binary .doc format; any other file throws, and the method
            // ends in the catch below, returning false.
            HWPFDocument wordDocument = new HWPFDocument(new FileInputStream(doc));
            WordToHtmlConverter wordToHtmlConverter = new WordToHtmlConverter(
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());

            File docFile = new File(doc);
            File docCacheDirFile = docFile.getParentFile();

            // A bare file name has no parent folder, and then no conversion happens.
            if (docCacheDirFile == null) {
                return false;
            }

            String docCacheDirPath = docCacheDirFile.getAbsolutePath();

            // 设置图片在 HTML 中的路径为 doc 文件所在目录
            wordToHtmlConverter.setPicturesManager((bytes, pictureType, suggestedName, widthInches, heightInches) -> docCacheDirPath + "/" + suggestedName);
            // Must come after setPicturesManager, or the callback would not be used for image
            // sources.
            wordToHtmlConverter.processDocument(wordDocument);

            // 保存图片到本地
            List<Picture> pictures = wordDocument.getPicturesTable().getAllPictures();
            // Each picture is written into the .doc's folder, and files with the same name are
            // overwritten.
            for (int i = 0; i < pictures.size(); i++) {
                Picture pic = pictures.get(i);
                System.out.println();
                // Only FileNotFoundException is skipped for a single picture; any other
                // IOException reaches the outer catch and the method returns false.
                try {
                    try (FileOutputStream out = new FileOutputStream(docCacheDirPath + "/" + pic.suggestFullFileName())) {
                        pic.writeImageContent(out);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            Document htmlDocument = wordToHtmlConverter.getDocument();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DOMSource domSource = new DOMSource(htmlDocument);
            StreamResult streamResult = new StreamResult(outputStream);

            Transformer serializer = TransformerFactory.newInstance().newTransformer();
            serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The html method writes HTML syntax instead of XML, and INDENT adds line breaks
            // between elements.
            serializer.setOutputProperty(OutputKeys.METHOD, "html");
            serializer.transform(domSource, streamResult);
            // Closing a ByteArrayOutputStream has no effect, so its content can still be read on
            // the next line.
            outputStream.close();

            // False when the HTML could not be written.
            return writeTextFile(outputStream.toString(), path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
