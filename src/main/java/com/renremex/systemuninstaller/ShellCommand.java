/*
 * Runs a command through a shell process, su by default, and returns its exit value, standard
 * output and standard error together. runWaitFor starts the shell, drains both output streams on
 * daemon threads, writes the command and exit to its input, waits, joins the readers, and destroys
 * any started process in finally. canSU and moveTo both build on runWaitFor, and quote prepares a
 * path for the shell.
 */
package com.renremex.systemuninstaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 执行shell命令。su 是root shell，命令写入shell的标准输入，最后写入 exit，
 * 等待进程结束后收集输出和返回值。
 */
public class ShellCommand {

	/** root shell，测试时可替换为不存在的程序以模拟没有root的手机 */
	public SH su;

	public ShellCommand() {
		su = new SH("su");
	}

	/**
	 * 通过su执行id命令，输出中含有uid=0即有root权限。每次调用都重新检查，结果不缓存。
	 */
	public boolean canSU() {
		CommandResult r = su.runWaitFor("id");
		if (!r.success()) {
			Debug.i(ShellCommand.class, "canSU failed: " + r.stderr);
			return false;
		}
		// A zero exit is not enough. Only output containing uid=0 counts as root, so a shell
		// running id as another user gives false.
		return r.stdout != null && r.stdout.contains("uid=0");
	}

	public static class CommandResult {
		/** 进程返回值，进程未能运行时为-1 */
		public final int exitValue;
		public final String stdout;
		public final String stderr;

		CommandResult(int exitValue, String stdout, String stderr) {
			this.exitValue = exitValue;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public boolean success() {
			return exitValue == 0;
		}
	}

	public static class SH {
		private String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		/**
		 * 启动shell，把命令和 exit 写入其标准输入，等待结束。启动或读写失败返回失败结果。
		 */
		public CommandResult runWaitFor(String cmd) {
			Process process = null;
			try {
				process = new ProcessBuilder(shell).start();
				// Both readers start before the write and are joined only after waitFor, so their
				// text is complete when the result is built.
				StreamReader errReader = new StreamReader(process.getErrorStream());
				errReader.start();
				StreamReader outReader = new StreamReader(process.getInputStream());
				outReader.start();
				try {
					OutputStream stdin = process.getOutputStream();
					stdin.write((cmd + "\nexit\n").getBytes("UTF-8"));
					stdin.flush();
					stdin.close();
				} catch (IOException e) {
					// shell已提前退出(如被拒绝)，仍然等待其返回值
					Debug.i(ShellCommand.class, "write to " + shell + " failed: " + e);
				}
				int exitValue = process.waitFor();
				outReader.join();
				errReader.join();
				Debug.i(ShellCommand.class, shell + " [" + cmd + "] exit=" + exitValue);
				return new CommandResult(exitValue, outReader.getText(), errReader.getText());
			} catch (IOException e) {
				// stdout is null on this path, which is why canSU checks it before calling
				// contains.
				return new CommandResult(-1, null, e.toString());
			} catch (InterruptedException e) {
				// The interrupt flag is restored so that callers further up can still see the
				// interruption.
				Thread.currentThread().interrupt();
				return new CommandResult(-1, null, e.toString());
			} finally {
				if (process != null) {
					process.destroy();
				}
			}
		}

		/**
		 * 重新安装apk到另一个位置：toSdCard为true时安装到SD卡(-s)，否则安装到手机(-f)。
		 */
		public CommandResult moveTo(boolean toSdCard, String apkPath, String pkg) {
			if (apkPath == null || apkPath.length() == 0) {
				return new CommandResult(-1, null, "no apk path for " + pkg);
			}
			StringBuilder cmd = new StringBuilder("pm install -r ");
			// -r replaces the installed package in place.
			cmd.append(toSdCard ? "-s " : "-f ");
			cmd.append(quote(apkPath));
			return runWaitFor(cmd.toString());
		}
	}

	/** 单引号括起参数，供shell使用 */
	static String quote(String arg) {
		// Each embedded quote becomes '\'' (close the quote, escaped quote, reopen). For example,
		// /sdcard/a'b.apk turns into '/sdcard/a'\''b.apk'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/** 在单独线程里读完一个流，避免输出过多时进程阻塞 */
	private static class StreamReader extends Thread {
		private final InputStream in;
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		StreamReader(InputStream in) {
			this.in = in;
			setDaemon(true);
		}

		@Override
		public void run() {
			byte[] buffer = new byte[4096];
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		String getText() {
			try {
				return out.toString("UTF-8");
			} catch (IOException e) {
				return out.toString();
			}
		}
	}
}
