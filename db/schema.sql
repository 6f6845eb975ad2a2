-- Tables of the keywordStat database. Keyword rows are the caller's vocabulary; features, the
-- keyword/feature pairs (found) and the counters are written by KeywordMatrixFactory.
CREATE TABLE IF NOT EXISTS keyword (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  counter INT NOT NULL DEFAULT 0,
  language VARCHAR(8) NOT NULL
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS feature (
  id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  counter INT NOT NULL DEFAULT 0,
  language VARCHAR(8) NOT NULL,
  INDEX (name, language)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS found (
  keyword INT NOT NULL,
  feature INT NOT NULL,
  counter INT NOT NULL DEFAULT 0,
  language VARCHAR(8) NOT NULL,
  PRIMARY KEY (keyword, feature)
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE IF NOT EXISTS `value` (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  value VARCHAR(255) NOT NULL
) DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

-- The per-language document totals that KeywordMatrixFactory.setAllAmount updates.
INSERT IGNORE INTO `value` (name, value) VALUES ('ALL_GERMAN_INFOBITS', '0'), ('ALL_ENGLISH_INFOBITS', '0');
