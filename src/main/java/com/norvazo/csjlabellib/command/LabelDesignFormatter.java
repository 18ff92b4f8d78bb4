/*
 * Records one design command as an id, a result id and an argument array, and renders a design's
 * recorded list as script text, one call per line. toScript takes the list from the design through
 * sysio(2001) and writes each entry as name(arguments) -> resultId, joining the lines with CRLF.
 * Commands whose first arguments are arrays (MaxiCode, GS1 DataBar, polygons and raw commands)
 * have those arrays expanded in braces before the remaining arguments.
 */
package com.norvazo.csjlabellib.command;

import com.norvazo.sdk.labelprint.LabelDesign;

import java.util.ArrayList;

/**
 * 将标签设计命令格式化为脚本文本的类
 * 
 * <p>
 * 该类的主要功能是将 {@link LabelDesign} 中的命令转换为可读的脚本字符串。它处理不同类型的标签设计
 * 命令（如文本、图形、条形码等），并根据命令的类型生成相应的字符串表示。
 * </p>
 *
 */
public final class LabelDesignFormatter {
 	/**
 	 * 存储标签设计命令
 	 */
	private LabelCommandId command;
	
	/**
	 * 与命令关联的结果ID
	 */
	private int resultId;
	
	/**
	 * 存储与命令相关的参数，数据类型为 Object[]
	 */
	private Object[] args;
	
	/**
	 * 构造函数
	 * @param command 标签设计命令
	 * @param resultId 与该命令相关的结果ID
	 * @param args 与命令相关的参数数组
	 */
	public LabelDesignFormatter(LabelCommandId command, int resultId, Object[] args) {
		// Keeps the given array itself, so later changes to its elements show up in toScript.
		this.command = command;
		this.resultId = resultId;
		this.args = args;
	}

	/**
	 * 将提供的标签设计实例转换为脚本文本格式。
	 * @param design 要转换的标签设计
	 * @return 返回标签设计的脚本文本格式
	 */
	public static String toScript(LabelDesign design) {
		String text = "";
		int ic = 0, inc = 0;
		String csc = "";
		// 2001：取得设计中记录的命令列表
		Object o = design.sysio(2001, null);
		@SuppressWarnings("unchecked")
		ArrayList<LabelDesignFormatter> ledes = (ArrayList<LabelDesignFormatter>)o;
		for (LabelDesignFormatter iie : ledes) {
			// The CRLF goes before every entry but the first, so there is no trailing line break;
			// an empty list returns "".
			if (inc++ > 0) {
				text += "\r\n";
			}
			csc = "";
			// A command id with no case here leaves the name empty, so its line starts with "(".
			switch (iie.command) {
			case idDrawTextPtrFont:
				csc = "drawTextPtrFont";
				break;
			case idDrawTextDLFont:
				csc = "drawTextDLFont";
				break;
			case idDrawTextLocalFont:
				csc = "drawTextLocalFont";
				break;
			case idDrawBarCode:
				csc = "drawBarCode";
				break;
			case idDrawMaxiCode:
				csc = "drawMaxiCode";
				break;
			case idDrawPDF417:
				csc = "drawPDF417";
				break;
			case idDrawDataMatrix:
				csc = "drawDataMatrix";
				break;
			case idDrawQRCode:
				csc = "drawQRCode";
				break;
			case idDrawAztec:
				csc = "drawAztec";
				break;
			case idDrawGS1DataBar:
				csc = "drawGS1DataBar";
				break;
			case idDrawNVBitmap:
				csc = "drawNVBitmap";
				break;
			case idDrawBitmap:
				csc = "drawBitmap";
				break;
			case idDrawLine:
				csc = "drawLine";
				break;
			case idDrawRect:
				csc = "drawRect";
				break;
			case idFillRect:
				csc = "fillRect";
				break;
			case idDrawCircle:
				csc = "drawCircle";
				break;
			case idFillCircle:
				csc = "fillCircle";
				break;
			case idDrawPolygon:
				csc = "drawPolygon";
				break;
			case idFillPolygon:
				csc = "fillPolygon";
				break;
			case idEmbedRawDesignCommand:
				csc = "embedRawDesignCommand";
				break;
			}
			csc += "(";
			// 其余参数从该下标开始输出
			int first = 0;
			// args[0] is a String array printed as quoted strings; first=1 makes the general loop
			// skip it.
			if (iie.command == LabelCommandId.idDrawMaxiCode || iie.command == LabelCommandId.idDrawGS1DataBar) {
				first = 1;
				csc += "{";
				String[] strings = (String[])iie.args[0];
				for (ic = 0; ic < strings.length; ic++) {
					if (ic > 0) {
						csc += ", ";
					}
					csc += "\"" + strings[ic] + "\"";
				}
				csc += "}";
			} else if (iie.command == LabelCommandId.idDrawPolygon || iie.command == LabelCommandId.idFillPolygon) {
				// args[0] and args[1] are the x and y arrays, for example {1, 2}, {3, 4}.
				first = 2;
				csc += "{";
				int[] xPoints = (int[])iie.args[0];
				for (ic = 0; ic < xPoints.length; ic++) {
					if (ic > 0) {
						csc += ", ";
					}
					csc += xPoints[ic];
				}
				csc += "}";
				csc += ", {";
				int[] yPoints = (int[])iie.args[1];
				for (ic = 0; ic < yPoints.length; ic++) {
					if (ic > 0) {
						csc += ", ";
					}
					csc += yPoints[ic];
				}
				csc += "}";
			} else if (iie.command == LabelCommandId.idEmbedRawDesignCommand) {
				first = 1;
				csc += "{";
				byte[] rawBytes = (byte[])iie.args[0];
				for (ic = 0; ic < rawBytes.length; ic++) {
					if (ic > 0) {
						csc += ",";
					}
					// Negative bytes are formatted unsigned, so -1 prints as FF and {0x1B, -1}
					// becomes {1B,FF}.
					csc += String.format("%02X", rawBytes[ic]);
				}
				csc += "}";
			}
			// The separator test uses ic>0, so after a leading array the next argument still gets
			// ", ". Any argument whose class name contains "String" is quoted, and null prints as
			// [null].
			for (ic = first; ic < iie.args.length; ic++) {
				if (ic > 0) {
					csc += ", ";
				}
				if (iie.args[ic] == null) {
					csc += "[null]";
				} else if (iie.args[ic].getClass().getName().indexOf("String") != -1) {
					csc += "\"" + iie.args[ic].toString() + "\"";
				} else {
					csc += iie.args[ic].toString();
				}
			}
			csc += ")";
			// Each line ends with the result id, for example drawPolygon({1, 2}, {3, 4}, 5) -> 7.
			csc += " -> " + iie.resultId;
			text += csc;
		}
		return text;
	}

}
