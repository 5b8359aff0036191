/*
 * Writes a list of objects to an .xlsx sheet in the HTTP response, with one column per field
 * annotated with Excel. The constructor collects those fields once. exportExcel then writes a
 * header row of their names and widths, followed by one row per object, and turns each value into
 * a cell according to its type.
 */
package com.jalvadex.common.utils.poi;

import com.jalvadex.common.annotation.Excel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel相关处理：按 @Excel 注解的字段导出 .xlsx
 */
public class ExcelUtil<T> {

    private final List<Field> fields = new ArrayList<>();

    public ExcelUtil(Class<T> clazz) {
        // Only fields declared on the class itself are read, not inherited ones. Column order
        // follows getDeclaredFields, whose order reflection does not guarantee.
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Excel.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    /**
     * 对list数据源将其里面的数据导入到excel表单，写入响应
     */
    public void exportExcel(HttpServletResponse response, List<T> list, String sheetName) {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        try (Workbook wb = new XSSFWorkbook()) {
            Sheet sheet = wb.createSheet(sheetName);
            Row header = sheet.createRow(0);
            for (int c = 0; c < fields.size(); c++) {
                Excel excel = fields.get(c).getAnnotation(Excel.class);
                header.createCell(c).setCellValue(excel.name());
                // Width is counted in 1/256 of a character, so the default width of 16 becomes
                // 4096.
                sheet.setColumnWidth(c, excel.width() * 256);
            }
            for (int r = 0; r < list.size(); r++) {
                // Data rows start below the header, so object r goes to row r + 1.
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < fields.size(); c++) {
                    setCell(row.createCell(c), fields.get(c), list.get(r));
                }
            }
            wb.write(response.getOutputStream());
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("导出Excel异常", e);
        }
    }

    private void setCell(Cell cell, Field field, T vo) throws IllegalAccessException {
        Object value = field.get(vo);
        if (value == null) {
            return;
        }
        String dateFormat = field.getAnnotation(Excel.class).dateFormat();
        if (value instanceof Date) {
            // A blank dateFormat falls back to yyyy-MM-dd HH:mm:ss, and a null value has already
            // left the cell blank. A new formatter per cell avoids shared SimpleDateFormat state.
            cell.setCellValue(new SimpleDateFormat(dateFormat.isEmpty() ? "yyyy-MM-dd HH:mm:ss" : dateFormat).format((Date) value));
        } else if (value instanceof Number) {
            // Numbers are stored as double, so a long above 2^53 loses precision.
            cell.setCellValue(((Number) value).doubleValue());
        } else {
            cell.setCellValue(value.toString());
        }
    }
}
