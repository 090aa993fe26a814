package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログ記事の取得結果です。項目は一覧の記事(EntryDto)と同じです。
 */
public class GetEntryResult extends EntryDto {
}
